/*
 * Shows the route ends and coach order of one train. onCreate reads coach_no and coach_name from
 * the launching intent and loads a full-screen ad when CoachLocator raised fb_coach_show. It then
 * calls networkconn, which either shows an offline prompt or starts get_coach_details. That task
 * shows the progress dialog in onPreExecute and queues a Volley request for the schedule in
 * onPostExecute. The response callback fills the title, from and to views and the list. On the
 * paths where the schedule fails to load, the progress dialog is hidden and Retry re-enters
 * networkconn while Cancel finishes the activity.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import videomaker.livetrainstatus.R;

public class CoachLocatorDetails extends AppCompatActivity {

    ListView coach_list_view;
    String coach_no = "null";
    String coach_name = "null";
    ImageView back17;

    TextView text_head1;
    TextView coach_title, coach_from, coach_to;
    String coach_title_text, coach_from_text, coach_to_text;
    Document doc;
    Element div;

    private ProgressDialog pDialog;
    /**
     * Created only when the ad flag is set and stays null otherwise, which is why onDestroy checks
     * it before destroying.
     */
    private InterstitialAd interstitialAdFB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_locator_details);

        // The flag is static and shared with CoachLocator. It is cleared only in the dismiss
        // callback, so if loading fails it stays set and the next visit tries again.
        if(CoachLocator.fb_coach_show)
        {
            interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial2));

            // Set listeners for the Interstitial Ad
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("TAG", "Interstitial ad dismissed.");
                    CoachLocator.fb_coach_show = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // The ad is shown as soon as it loads, on top of whatever this screen shows at
                    // that moment.
                    interstitialAdFB.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("TAG", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("TAG", "Interstitial ad impression logged!");
                }
            });

            interstitialAdFB.loadAd();
        }

        // coach_no is the number after the last hyphen and coach_name is the full list entry, both
        // set by CoachLocator.submit_coach_no.
        coach_no = getIntent().getStringExtra("coach_no");
        coach_name = getIntent().getStringExtra("coach_name");

        back17 = (ImageView) findViewById(R.id.back17);
        back17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        text_head1 = (TextView)findViewById(R.id.text_head1);
        // The header shows the train number, not the full name.
        text_head1.setText(coach_no);

        // One progress dialog is reused across retries. showDialog and hideDialog check isShowing
        // so it is never shown or dismissed twice.
        pDialog = new ProgressDialog(this);

        coach_title = (TextView)findViewById(R.id.coach_title);
        coach_from = (TextView)findViewById(R.id.coach_from);
        coach_to = (TextView)findViewById(R.id.coach_to);
        coach_list_view = (ListView)findViewById(R.id.coach_list_view);

        networkconn();
    }

    public void networkconn()
    {
        boolean isNetworkConnected = isNetworkConnected(CoachLocatorDetails.this);

        // While offline, "Yes" calls networkconn again, which re-checks and may show this same
        // prompt, and "No" closes the screen. The dialog is not cancelable, so back presses and
        // outside taps do nothing and one of the two buttons must be chosen.
        if(!isNetworkConnected)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false).
                    setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            networkconn();
                        }
                    }).
                    setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }

        // On API 11 and later the task runs on the thread pool rather than the default serial
        // executor, so it does not wait behind other AsyncTasks. The empty string argument is
        // never read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new get_coach_details(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else
        {
            new get_coach_details(this).execute();
        }
    }

    /**
     * Counts only mobile and Wi-Fi connections as online. Other network types, a null context or a
     * missing ConnectivityManager all give false.
     */
    public static final boolean isNetworkConnected(Context context) {

        if (context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // test for connection
        if (cm == null)
            return false;

        NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileAvailable = mobileNetInfo != null ? mobileNetInfo.isConnected() : false;
        boolean isWIFIAvailable = wifiNetInfo != null ? wifiNetInfo.isConnected() : false;

        if (isMobileAvailable || isWIFIAvailable)
            return true;
        else
            return false;
    }

    // Loads the route end points and coach positions of the selected train
    private class get_coach_details extends AsyncTask<String, Integer, String> {

        /**
         * Each task owns its own list, so a retry that builds a new task starts from an empty
         * list.
         */
        ArrayList<String> coaches = new ArrayList<String>();
        /**
         * Evaluated when networkconn constructs the task: "Some Express-12345" gives "Some
         * Express". coach_name must contain a hyphen, otherwise substring(0, -1) throws before the
         * task starts.
         */
        String title = coach_name.substring(0, coach_name.lastIndexOf("-"));
        String from  = "";
        String to = "";

        get_coach_details(CoachLocatorDetails details) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog.setTitle("Please Wait..!!");
            pDialog.setMessage("Loading..");
            pDialog.setCancelable(false);
            // The dialog stays up until one of the response or error paths calls hideDialog.
            showDialog();

        }

        @Override
        protected String doInBackground(String... params) {

            // No background work happens here. The request is built and queued in onPostExecute on
            // the main thread, and Volley carries it out.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try{


                // The train number is appended unencoded as the trainNum query value. The finished
                // request is handed to the app-wide queue held by AppController, and the listeners
                // below update views and dialogs when it completes.
                StringRequest strReq = new StringRequest(Request.Method.GET, "http://train-schedule.example/api/newtrainschedule?trainNum="+coach_no,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The first and last entries of scheduleData give the origin
                                    // and destination. With a single entry both are the same
                                    // station, and an empty array throws, landing in the Server
                                    // Error 2 path.
                                    JSONArray scheduleData = jsonObject.getJSONArray("scheduleData");
                                    JSONObject stop = scheduleData.getJSONObject(0);
                                    String from_text = stop.getString("stationName");
                                    // Non-ASCII characters are deleted from station names, but in
                                    // coachPosition they become spaces so they can still separate
                                    // coaches.
                                    from_text = from_text.replaceAll("[^\\p{ASCII}]", "");
                                    stop = scheduleData.getJSONObject(scheduleData.length() - 1);
                                    String to_text = stop.getString("stationName");
                                    to_text = to_text.replaceAll("[^\\p{ASCII}]", "");
                                    String coach_position = jsonObject.getString("coachPosition");
                                    coach_position = coach_position.replaceAll("[^\\p{ASCII}]", " ");

                                    from = from_text;
                                    to = to_text;

                                    // Split Coach
                                    String[] pieces = coach_position.split("   ");
                                    // Coaches are separated by runs of three spaces, so "ENG   A1
                                    // B1" gives three entries. A run of six spaces produces an
                                    // empty piece, which the check below drops. A run of four or
                                    // five leaves leading spaces on the next piece.
                                    for (int i=0; i< pieces.length; i++)
                                    {
                                        if (!pieces[i].isEmpty() && !pieces[i].equals(""))
                                        {
                                            coaches.add(pieces[i]);
                                        }
                                    }

                                    // A response with no coach pieces is treated as a server
                                    // failure (Server Error 1) rather than an empty list, so
                                    // CoachLocationCustomAdapter's "No Data Available" row is
                                    // never reached from here.
                                    if (coaches.size() > 0)
                                    {

                                        coach_title.setText(title.trim());
                                        coach_from.setText(from.trim());
                                        coach_to.setText(to.trim());
                                        // The adapter numbers rows from 0 in list order.
                                        coach_list_view.setAdapter(new CoachLocationCustomAdapter(CoachLocatorDetails.this, coaches));
                                        hideDialog();
                                    }
                                    else
                                    {


                                        hideDialog();
                                        new AlertDialog.Builder(CoachLocatorDetails.this)
                                                .setTitle("Server Error 1")
                                                .setMessage("Server is not responding. Please try again later.")
                                                .setIcon(R.drawable.ic_notify)
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        finish();
                                                    }
                                                })
                                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        // Retry re-runs the network check and builds a new
                                                        // task, which shows the progress dialog again.
                                                        networkconn();
                                                    }
                                                })
                                                .create()
                                                .show();

                                    }

                                } catch (Exception e) {
                                    // Reached when the body is not valid JSON, lacks scheduleData,
                                    // stationName or coachPosition, or has an empty scheduleData.
                                    hideDialog();
                                    new AlertDialog.Builder(CoachLocatorDetails.this)
                                            .setTitle("Server Error 2")
                                            .setMessage("Server is not responding. Please try again later.")
                                            .setIcon(R.drawable.ic_notify)
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    finish();
                                                }
                                            })
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    networkconn();
                                                }
                                            })
                                            .create()
                                            .show();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Error 3 covers failures reported by Volley itself, such as no response
                        // or an error status. Any exception raised while showing this dialog is
                        // caught and ignored.
                        try{
                            hideDialog();
                            new AlertDialog.Builder(CoachLocatorDetails.this)
                                    .setTitle("Server Error 3")
                                    .setMessage("Server is not responding. Please try again later.")
                                    .setIcon(R.drawable.ic_notify)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            finish();
                                        }
                                    })
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            networkconn();
                                        }
                                    })
                                    .create()
                                    .show();


                        }
                        catch(Exception exception){

                        }
                    }
                });

// Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, "cancelled_obj_req");



            }

            catch(Exception exception){
                // Error 4 covers exceptions thrown while building or queuing the request, before
                // any response arrives.
                hideDialog();
                new AlertDialog.Builder(CoachLocatorDetails.this)
                        .setTitle("Server Error 4")
                        .setMessage("Server is not responding. Please try again later.")
                        .setIcon(R.drawable.ic_notify)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                networkconn();
                            }
                        })
                        .create()
                        .show();

            }
        }

    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before teardown so it is not left attached to a destroyed
        // activity. The ad is released only if it was created.
        hideDialog();
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
