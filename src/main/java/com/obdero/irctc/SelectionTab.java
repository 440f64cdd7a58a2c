/*
 * Shows a grid of fourteen image buttons, each opening its own activity, and runs two interstitial
 * ad networks alongside them. onCreate first builds and loads an AdMob interstitial. Then, only
 * while the shared MainActivity.fb_main_show flag is true, it loads an Audience Network
 * interstitial that shows itself as soon as it arrives, and finally it wires the buttons through
 * bind. Every click goes to onClick, which starts the matching activity and then asks
 * showAdmobInterstitial to display the AdMob ad if one has finished loading. A closed AdMob ad
 * triggers a fresh load into the same instance, so one object serves for the life of the screen.
 */
package com.obdero.irctc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import videomaker.livetrainstatus.MainActivity;
import videomaker.livetrainstatus.R;

public class SelectionTab extends AppCompatActivity implements View.OnClickListener {
    /**
     * One view per menu entry. Each is filled in by bind and has this activity as its click
     * listener, so onClick tells them apart by view id.
     */
    ImageView coach_loc, fare_enq, timt_table, live_sta, pnr_sta, search_tra, seat_ava, station_sta, route_check, platform_loc, train_can, train_resc, train_div, seat_map;
    /**
     * Created only when MainActivity.fb_main_show is true at onCreate, so it may stay null;
     * onDestroy checks for that before destroying it.
     */
    private InterstitialAd interstitialAdFB;
    /**
     * Built once in onCreate and then reloaded in place after each close, never replaced by a new
     * instance.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_tab);
        // newAdmobInterstitial only builds and wires the ad. It must run before loadAdmobAd, which
        // dereferences mInterstitialAdMob and would throw on null if the two calls were swapped.
        mInterstitialAdMob = newAdmobInterstitial();
        loadAdmobAd();


        // Hides the status bar so the menu fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The flag is shared across screens and stays true until a user dismisses an Audience
        // Network ad here. A failed or never-shown load therefore leaves it set, and the next
        // onCreate tries again.
        if (MainActivity.fb_main_show) {

            interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e("TAG", "Interstitial ad dismissed.");
                    // Clearing the shared flag stops later onCreate calls, in this instance or a
                    // new one, from loading another Audience Network ad.
                    MainActivity.fb_main_show = false;

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A load failure is only logged. The flag stays set, so the ad is requested
                    // again the next time this screen is created.
                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // The ad is shown the moment it arrives rather than on a user action, so it
                    // can appear while the menu is already in use.
                    interstitialAdFB.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("TAG", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("TAG", "Interstitial ad impression logged!");
                }
            };
            interstitialAdFB.setAdListener(listener);

            interstitialAdFB.loadAd();
        }


        // Runs last, after both ad setups. The clicks it enables call showAdmobInterstitial, which
        // relies on mInterstitialAdMob, and that field exists by this point.
        bind();

    }

    /**
     * Looks up each menu image in activity_selection_tab and registers this activity as its
     * listener. If an id is missing from the layout, findViewById returns null and the following
     * setOnClickListener throws.
     */
    private void bind() {
        timt_table = (ImageView) findViewById(R.id.timt_table);
        timt_table.setOnClickListener(this);

        live_sta = (ImageView) findViewById(R.id.live_sta);
        live_sta.setOnClickListener(this);

        pnr_sta = (ImageView) findViewById(R.id.pnr_sta);
        pnr_sta.setOnClickListener(this);

        fare_enq = (ImageView) findViewById(R.id.fare_enq);
        fare_enq.setOnClickListener(this);

        search_tra = (ImageView) findViewById(R.id.search_tra);
        search_tra.setOnClickListener(this);

        seat_ava = (ImageView) findViewById(R.id.seat_ava);
        seat_ava.setOnClickListener(this);

        station_sta = (ImageView) findViewById(R.id.station_sta);
        station_sta.setOnClickListener(this);

        route_check = (ImageView) findViewById(R.id.route_check);
        route_check.setOnClickListener(this);

        platform_loc = (ImageView) findViewById(R.id.platform_loc);
        platform_loc.setOnClickListener(this);

        coach_loc = (ImageView) findViewById(R.id.coach_loc);
        coach_loc.setOnClickListener(this);

        train_can = (ImageView) findViewById(R.id.train_can);
        train_can.setOnClickListener(this);

        train_resc = (ImageView) findViewById(R.id.train_resc);
        train_resc.setOnClickListener(this);

        train_div = (ImageView) findViewById(R.id.train_div);
        train_div.setOnClickListener(this);

        seat_map = (ImageView) findViewById(R.id.seat_map);
        seat_map.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Each case starts its screen first and only then offers the AdMob ad, so navigation
        // happens whether or not an ad is ready. A view id with no case does nothing.
        switch (view.getId()) {
            case R.id.timt_table: {
                startActivity(new Intent(SelectionTab.this, TimeTable_Activity.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.live_sta: {
                startActivity(new Intent(SelectionTab.this, LiveStatus.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.pnr_sta: {
                startActivity(new Intent(SelectionTab.this, PnrStatus.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.fare_enq: {
                startActivity(new Intent(SelectionTab.this, TrainFare.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.search_tra: {
                startActivity(new Intent(SelectionTab.this, FindTrain.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.seat_ava: {
                startActivity(new Intent(SelectionTab.this, SeatAvailablity.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.station_sta: {
                startActivity(new Intent(SelectionTab.this, StationStatus.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.route_check: {
                startActivity(new Intent(SelectionTab.this, RouteSchedule.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.platform_loc: {
                startActivity(new Intent(SelectionTab.this, PlatformEnquiry.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.coach_loc: {
                startActivity(new Intent(SelectionTab.this, CoachLocator.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.train_can: {
                startActivity(new Intent(SelectionTab.this, Traincancelled_pager.class));
showAdmobInterstitial();
                break;

            }
            case R.id.train_resc: {
                startActivity(new Intent(SelectionTab.this, TrainRescheduled.class));
                showAdmobInterstitial();
                break;

            }

            case R.id.train_div: {
                startActivity(new Intent(SelectionTab.this, TrainDiverted.class));
                showAdmobInterstitial();
                break;

            }
            case R.id.seat_map: {
                startActivity(new Intent(SelectionTab.this, SeatMap.class));
                showAdmobInterstitial();
                break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Releases the Audience Network ad only when onCreate created one.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }

    /**
     * Nothing is shown here. The listener reloads only after a close, so each ad
     * is used once and then replaced. A load that fails is not retried by this listener.
     */
    private com.google.android.gms.ads.InterstitialAd newAdmobInterstitial() {
        final com.google.android.gms.ads.InterstitialAd interstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAdMob.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {

            }

            public void onAdClosed() {
                // Reloading here lets a later menu click show a new ad; without it, only the first
                // loaded ad could ever appear.
                loadAdmobAd();
            }
        });
        return interstitialAdMob;
    }

    /**
     * Sends a plain request with no targeting set. It is called once from onCreate and again from
     * onAdClosed after every dismissal.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Does nothing when no ad has finished loading, so a click never waits on the network. The
     * null check covers the field before it has been assigned.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }

        }


    }

}
