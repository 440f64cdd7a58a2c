// Stand-in for the Audience Network internal constant that StationStatusResult uses as the Jsoup
// selector of the two links (train number, train name) in a station-board row's first cell.
package com.facebook.ads.internal.c;

public class a {
    public static final String a_3 = "a";
}
