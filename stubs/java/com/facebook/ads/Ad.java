// Stand-in for Audience Network's Ad type (the ad SDK is not served by any registry here).
package com.facebook.ads;

public interface Ad {
}
