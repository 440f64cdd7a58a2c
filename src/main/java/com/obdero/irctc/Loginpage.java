package com.obdero.irctc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The railway booking site's sign-in page, in a WebView, for booking the queried train.
 */
public class Loginpage extends AppCompatActivity {
    String url = "https://www.irctc.co.in/eticketing/loginHome.jsf";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
