// Stand-in for Audience Network's InterstitialAd. Ad services are not rebuilt here: every load
// is answered on the main thread with a "No fill" error through the listener, so no ad shows.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public boolean show() {
        return false;
    }

    /** Drops the listener, so a load still on its way reaches no screen. */
    public void destroy() {
        listener = null;
    }
}
