package com.obdero.irctc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fare of the seat query's train for the class chosen in the Search Trains or Seat Availability
 * form ("classopt").
 */
public class DialogFragmentFareQueryWithClass extends DialogFragmentFareQuery {

    public static DialogFragmentFareQueryWithClass newInstance(Context context, ArrayList<String> classes) {
        return withArguments(new DialogFragmentFareQueryWithClass(), classes, classes);
    }
}
