package com.obdero.irctc;

/**
 * Today's diverted trains: the cancelled-trains pager listing exception type ED.
 */
public class TrainDiverted extends Traincancelled_pager {
    public static boolean fb_traind_show;

    public TrainDiverted() {
        excpType = "ED";
        tabTitle = "Diverted";
    }
}
