package com.obdero.irctc;

/**
 * Today's rescheduled trains: the cancelled-trains pager listing exception type ER.
 */
public class TrainRescheduled extends Traincancelled_pager {
    public static boolean fb_res_show;

    public TrainRescheduled() {
        excpType = "ER";
        tabTitle = "Rescheduled";
    }
}
