package com.obdero.irctc;

/**
 * The railway booking site's refund page, in a WebView, for the PNR's ticket.
 */
public class RefundBookTicket extends Loginpage {

    public RefundBookTicket() {
        url = "https://www.irctc.co.in/eticketing/refund.jsf";
    }
}
