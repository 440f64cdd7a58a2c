package com.obdero.irctc;

import android.content.Context;
import android.os.Bundle;

/**
 * Seat query of a row of Search Trains or Seat Availability, whose form already chose the class
 * ("classopt"): pick the quota only.
 */
public class DialogFragmentSeatQueryWithClass extends DialogFragmentSeatQuery {

    public static DialogFragmentSeatQueryWithClass newInstance(Context context) {
        DialogFragmentSeatQueryWithClass fragment = new DialogFragmentSeatQueryWithClass();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
