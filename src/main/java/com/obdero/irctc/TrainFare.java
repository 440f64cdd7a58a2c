package com.obdero.irctc;

import android.os.Bundle;

/**
 * Fare Enquiry: the Search Trains form, whose submit opens Trainresult, where each train shows
 * the fares of its classes.
 */
public class TrainFare extends FindTrain {
    public static boolean fb_fair_show = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText("Fare Enquiry");
    }

    @Override
    protected Class<?> resultScreen() {
        fb_fair_show = true;
        return Trainresult.class;
    }
}
