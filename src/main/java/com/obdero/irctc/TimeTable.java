/*
 * Shows the timetable for the train chosen on the search screen. onCreate may start a full-screen
 * ad, wires the views and calls networkconn, which either asks the user to connect or runs
 * ProgressAsyncTask. The task's onPostExecute reads the stored "traincode" preference, splits it
 * into name and number, and queues a Volley POST for that number. The response callback fills data
 * with running-day tokens and rowdata with one map per stop. It then highlights the matching day
 * labels and hands rowdata to a Timetable_adaptor for the RecyclerView. Every failure path hides
 * the progress indicator, and the request failures offer a Retry that goes back through
 * networkconn.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

import videomaker.livetrainstatus.R;

public class TimeTable extends AppCompatActivity {

    TextView mon, tue, wed, thu, fri, sat, sun;
    ImageView back2;
    /**
     * Running-day tokens from the last response, such as "MON"; emptied before each load so old
     * days are not counted again.
     */
    ArrayList<String> data = new ArrayList<>();
    private RecyclerView mRecyclerView;
    /**
     * One map per stop, keyed by the KEY_ constants below; the adapter is given this same list
     * object, not a copy.
     */
    List<HashMap<String, String>> rowdata;

    /**
     * These key strings equal the constants of the same names in Timetable_adaptor, which reads
     * the maps built here; changing one side alone leaves columns empty.
     */
    static final String KEY_STATION = "station";
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_HALT = "halt";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_DAY = "day";
    /**
     * Name part of the stored selection, set in onPostExecute; empty when the selection has no
     * "-".
     */
    String nameTrain = "";
    Element table = null;
    /**
     * Holds the full stored selection briefly, then only the train number; the live-status click
     * sends whatever it holds, which is "" until onPostExecute has run.
     */
    String traincode = "", trainname = null;
    RelativeLayout relativeLayout;
    SharedPreferences prefs;
    TextView train, live_status;
    AVLoadingIndicatorView p1;
    String train_name;
    private InterstitialAd interstitialAdFB;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable);

        // TimeTable_Activity.submit sets this static flag before starting this screen. Dismissing
        // the ad clears it, so recreating this activity without a new submit loads no second ad. A
        // failed load leaves it set.
        if (TimeTable_Activity.fb_tt_show == true)
        {
            interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("TAG", "Interstitial ad dismissed.");
                    TimeTable_Activity.fb_tt_show = false;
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
                    // Show the ad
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
            // Loading is asynchronous; the listener above receives the result.
            interstitialAdFB.loadAd();
        }
        // Same preferences file that TimeTable_Activity.submit writes "traincode" into.
        prefs = getSharedPreferences("com.obdero.irctc", MODE_PRIVATE);
        train = (TextView) findViewById(R.id.trainname);

        back2 = (ImageView) findViewById(R.id.back2);
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mon = (TextView) findViewById(R.id.mon);
        tue = (TextView) findViewById(R.id.tue);
        wed = (TextView) findViewById(R.id.wed);
        thu = (TextView) findViewById(R.id.thu);
        fri = (TextView) findViewById(R.id.fri);
        sat = (TextView) findViewById(R.id.sat);
        sun = (TextView) findViewById(R.id.sun);

        live_status = (TextView) findViewById(R.id.Live_Status);
        live_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent live_status = new Intent(TimeTable.this, LiveStatusResult.class);
                // Only the number part is passed, because onPostExecute has stripped the name from
                // traincode by then.
                live_status.putExtra("src", traincode);
                startActivity(live_status);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        p1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        rowdata = new ArrayList<HashMap<String, String>>();
        // Starts the first load; networkconn decides between the offline dialog and the task.
        networkconn();
    }


    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick. "Yes" calls
     * this method again, which rechecks connectivity and shows the dialog again if still offline.
     * "No" closes the screen.
     */
    public void networkconn() {
        if (!isOnline()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n" +
                    "\n" +
                    "please connect your device to internet?")

                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            networkconn();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            new ProgressAsyncTask().execute();
        }
    }

    /**
     * getActiveNetworkInfo returns null with no active network, giving false; a network still
     * connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * doInBackground does nothing, so all work happens in onPostExecute on the main thread. The
     * network call itself runs through Volley's queue, whose callbacks arrive on the main thread
     * and may touch the views directly.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
    boolean flag = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Stays visible until a success or failure path hides it.
        p1.setVisibility(View.VISIBLE);
        // A retry follows only a failed parse, before any adapter holds rowdata.
        rowdata.clear();
        data.clear();
    }

    @Override
    protected void onPostExecute(String result) {
        try {

            // "12963" is used when no selection was stored.
            traincode = prefs.getString("traincode", "12963");
            // Text before the last "-" is the name and text after it the number: "Some Express -
            // 12345" gives nameTrain "Some Express" and traincode "12345". A value without "-"
            // gives an empty nameTrain and is taken whole as the number.
            nameTrain = traincode.substring(0,Math.max(0, traincode.lastIndexOf("-"))).trim();
            System.out.println("ABC:: :: nameTrain:: "+ nameTrain);
            traincode = traincode.substring(traincode.lastIndexOf("-")+1,traincode.length()).trim();
            // The train number is appended to the query string; the body of the POST is empty.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "http://api.indianrails.in/newtrainschedule?trainNum="+traincode,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsnobject = new JSONObject(response);
                                String days= jsnobject.getString("daysRunning");
                                // "daysRunning" must contain ": " followed by space-separated day
                                // tokens: "Runs: MON WED FRI" gives ["MON", "WED", "FRI"]. Without
                                // ": " the index [1] throws, and the catch below shows the
                                // server-error dialog.
                                String [] day = days.split(": ")[1].split(" ");
                                for (int i2 = 0; i2 < day.length; i2 ++ )
                                {
                                    data.add(day[i2].trim());
                                    // data.get(i2) matches day[i2] only because data was emptied
                                    // in onPreExecute.
                                    System.out.println("ABC:: :: data:::"+data.get(i2));
                                }
                                System.out.println("ABC:: :: data.size(background)::: "+ data.size());
                                // Each stop object must carry all seven fields read below; a
                                // missing one throws JSONException. The whole load then goes to
                                // the error dialog, with the stops read so far left in rowdata.
                                JSONArray jsonArray = jsnobject.getJSONArray("scheduleData");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Getting the JSON object of one stop
                                    JSONObject c = jsonArray.getJSONObject(i);
                                    HashMap<String, String> maprow = new HashMap<String, String>();
                                    // adding each child node to HashMap key => value
                                    maprow.put(KEY_STATION, c.getString("stationName"));
                                    maprow.put(KEY_ARRIVAL, c.getString("arrivalTime"));
                                    maprow.put(KEY_DEPARTURE, c.getString("departureTime"));
                                    maprow.put(KEY_DISTANCE, c.getString("distance"));
                                    // The halt column is filled from the response's "avgDelay"
                                    // field.
                                    maprow.put(KEY_HALT, c.getString("avgDelay"));
                                    maprow.put(KEY_PLATFORM, c.getString("platform"));
                                    maprow.put(KEY_DAY, c.getString("day"));
                                    rowdata.add(maprow);
                                }

                                // Without a name part the title keeps whatever the layout set.
                                if(!nameTrain.equals(""))
                                    train.setText(nameTrain + " - " + traincode);
                                // The live-status link is shown only after a successful parse.
                                live_status.setVisibility(View.VISIBLE);

                                System.out.println("ABC:: :: data.size(post)::: "+ data.size());
                                // Each token is matched case-insensitively against the
                                // three-letter day names; other tokens are ignored. Labels are
                                // only ever turned green here, never reset.
                                for (int i3 = 0;i3 < data.size(); i3++)
                                {
                                    if(data.get(i3).equalsIgnoreCase("MON"))
                                    {
                                        mon.setBackgroundResource(R.drawable.ovel_green);
                                        mon.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    else if(data.get(i3).equalsIgnoreCase("TUE"))
                                    {
                                        tue.setBackgroundResource(R.drawable.ovel_green);
                                        tue.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    else if(data.get(i3).equalsIgnoreCase("WED"))
                                    {
                                        wed.setBackgroundResource(R.drawable.ovel_green);
                                        wed.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    else if(data.get(i3).equalsIgnoreCase("THU"))
                                    {
                                        thu.setBackgroundResource(R.drawable.ovel_green);
                                        thu.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    else if(data.get(i3).equalsIgnoreCase("FRI"))
                                    {
                                        fri.setBackgroundResource(R.drawable.ovel_green);
                                        fri.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    else if(data.get(i3).equalsIgnoreCase("SAT"))
                                    {
                                        sat.setBackgroundResource(R.drawable.ovel_green);
                                        sat.setTextColor(getResources().getColor(R.color.white));
                                    }
                                    else if(data.get(i3).equalsIgnoreCase("SUN"))
                                    {
                                        sun.setBackgroundResource(R.drawable.ovel_green);
                                        sun.setTextColor(getResources().getColor(R.color.white));
                                    }


                                }

                                // The adapter is built only after every stop has been added, so
                                // the first layout sees the complete list.
                                Timetable_adaptor timetable_adaptor = new Timetable_adaptor(TimeTable.this, rowdata);
                                Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
                                mRecyclerView.setAdapter(timetable_adaptor);
                                Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
                                p1.setVisibility(View.GONE);
                            } catch (final Exception e) {
                                p1.setVisibility(View.GONE);
                                try{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TimeTable.this);
                                    builder.setTitle("Server Error")
                                            .setMessage("Server is not responding. Please try again later.")
                                            .setIcon(R.drawable.ic_notify)
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                }
                                            })
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    networkconn();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }catch (Exception e1){

                                    try{
                                        Toast.makeText(TimeTable.this, "Server is not responding. Please try again later.", Toast.LENGTH_LONG).show();

                                    }catch (Exception e2){

                                    }
                                }


                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        p1.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(TimeTable.this);
                        builder.setTitle("Server Error")
                                .setMessage("Server is not responding. Please try again later.")
                                .setIcon(R.drawable.ic_notify)
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                })
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        networkconn();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }catch (Exception e1)
                    {
                        try{
                            Toast.makeText(TimeTable.this, "Server is not responding. Please try again later.", Toast.LENGTH_LONG).show();

                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "cancelled_obj_req");
        } catch (Exception e) {
            p1.setVisibility(View.GONE);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}

@Override
public void onBackPressed() {

    super.onBackPressed();
}

@Override
protected void onDestroy() {
    // interstitialAdFB is null when onCreate skipped the ad, hence the check.
    if (interstitialAdFB != null) interstitialAdFB.destroy();
    super.onDestroy();
}
}
