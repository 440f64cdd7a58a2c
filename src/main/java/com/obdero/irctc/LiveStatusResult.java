/*
 * Shows the live running status of one train. The train number is cut from the "src" intent extra,
 * and a background task downloads up to three days of status JSON. Each day becomes a summary map
 * in rowdata and a list of per-station maps in rowStationData. The two spinners are filled from
 * those lists and record the chosen station name and day index, and submit(View) then fills the
 * detail card from them. The lists are filled off the UI thread and read only after onPostExecute,
 * and each reload starts by clearing them. Station codes become names through the local station
 * database.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obdero.db.DataAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import videomaker.livetrainstatus.R;

public class LiveStatusResult extends AppCompatActivity {

    Document doc;
    Spinner stationSpinner, dateSpinner;
    Element table;
    String cookies, randomstring;

    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * Index of the selected day, set by the date spinner; it indexes both rowdata and
     * rowStationData, which are kept parallel.
     */
    int date_pos = 0;

    /**
     * One list per fetched day, in the same order as rowdata; each inner map is one station with
     * string values under keys such as stnName, schArrTime, actArr, dayCnt, dayDisplay and
     * isCurStn.
     */
    ArrayList<ArrayList<HashMap<String, String>>> rowStationData = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * One summary map per fetched day, holding startDate, departed and curStn, the station code
     * the train was last reported at.
     */
    ArrayList<HashMap<String, String>> rowdata = new ArrayList<HashMap<String, String>>();
    /**
     * stationname is the name chosen in the station spinner and stays null until a selection is
     * reported; date holds the lower-cased chosen start date.
     */
    String src, date, stationname;
    TextView trainno, journey_date, journey_station, sch_arrival, actual_arrival, sch_departure,
            exp_departure, exp_platform, delay, last_location, tit;
    String train_no, jdate, journ_station, title;
    LinearLayout ll1, carddetail;
    ListView list;
    DataAdapter dataAdapter;
    ImageView back3;
    SharedPreferences prefs;
    RelativeLayout relativeLayout;


    private InterstitialAd interstitialAdFB;


    @Override
    protected void onDestroy() {
        // Closes the station database opened in onCreate; the ad is destroyed only if one was
        // created, since interstitialAdFB stays null when the ad flag was off.
        dataAdapter.close();
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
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

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatusresult);


        // The ad is loaded only while the shared flag in LiveStatus is set; it is shown as soon as
        // it loads, and dismissing it clears the flag so later launches skip it.
        if (LiveStatus.fb_live_show) {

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
                    // The flag is static, so it stays false for every later screen in the same
                    // process.
                    LiveStatus.fb_live_show = false;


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
            interstitialAdFB.loadAd();

        }


        stationSpinner = (Spinner) findViewById(R.id.s1);
        dateSpinner = (Spinner) findViewById(R.id.s2);

        trainno = (TextView) findViewById(R.id.trainNumber);
        journey_date = (TextView) findViewById(R.id.Journey_Date);
        journey_station = (TextView) findViewById(R.id.Journey_Station);
        sch_arrival = (TextView) findViewById(R.id.Scheduled_Arrival);
        actual_arrival = (TextView) findViewById(R.id.Actual_Arrival);
        sch_departure = (TextView) findViewById(R.id.Scheduled_Departure);
        exp_departure = (TextView) findViewById(R.id.Expected_Departure);
        exp_platform = (TextView) findViewById(R.id.Exp_Platform_No);
        delay = (TextView) findViewById(R.id.delay);
        last_location = (TextView) findViewById(R.id.Last_Location);

        carddetail = (LinearLayout) findViewById(R.id.carddetail);
        back3 = (ImageView) findViewById(R.id.back3);

        back3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The card stays hidden until submit has a station to show.
        carddetail.setVisibility(LinearLayout.GONE);

        src = getIntent().getStringExtra("src");
        // Takes the text after the last hyphen as the train number, e.g. "Express - 12301" gives
        // "12301"; with no hyphen lastIndexOf is -1, so the whole trimmed string is used.
        train_no = src.substring(src.lastIndexOf("-") + 1, src.length()).trim();

        dataAdapter = new DataAdapter(LiveStatusResult.this);
        // The database must be created and opened before networkconn starts the task, because
        // doInBackground resolves station names through it.
        dataAdapter.createDatabase();
        dataAdapter.open();


        prefs = getSharedPreferences("com.obdero.irctc", MODE_PRIVATE);
        // Checks connectivity and, if online, starts the download.
        networkconn();


    }

    /**
     * Click handler that fills the card from the station matching stationname in the day at
     * date_pos.
     */
    public void submit(View v) {
        try {

            // The card is made visible before the lookup; if the lookup throws it is hidden again.
            carddetail.setVisibility(LinearLayout.VISIBLE);

            // The last location falls back from the database name to the raw station code, and to
            // an empty string if even the code can't be read, e.g. when date_pos has no entry.
            String last_loc = "";
            try {
                last_loc = dataAdapter.getStationnameByCode(rowdata.get(date_pos).get("curStn"));
            } catch (Exception e) {
                try {
                    last_loc = rowdata.get(date_pos).get("curStn");
                } catch (Exception e1) {

                }
            }


            // Station names in the spinner come from the first day only, so on another day a name
            // may not match; then nothing is set and the card keeps its earlier texts.
            for (int s = 0; s < rowStationData.get(date_pos).size(); s++) {
                if (rowStationData.get(date_pos).get(s).get("stnName").equalsIgnoreCase(stationname)) {

                    trainno.setText(src);
                    journey_date.setText(rowStationData.get(date_pos).get(s).get("journeyDate"));
                    journey_station.setText(rowStationData.get(date_pos).get(s).get("stnName"));
                    // A 00:00 scheduled or actual arrival is shown as SRC and a 00:00 departure as
                    // DST; other times are shown trimmed.
                    sch_arrival.setText(rowStationData.get(date_pos).get(s).get("schArrTime").trim().equalsIgnoreCase("00:00") ? "SRC" : rowStationData.get(date_pos).get(s).get("schArrTime").trim());
                    actual_arrival.setText(rowStationData.get(date_pos).get(s).get("actArr").trim().equalsIgnoreCase("00:00") ? "SRC" : rowStationData.get(date_pos).get(s).get("actArr").trim());
                    sch_departure.setText(rowStationData.get(date_pos).get(s).get("schDepTime").trim().equalsIgnoreCase("00:00") ? "DST" : rowStationData.get(date_pos).get(s).get("schDepTime").trim());
                    exp_departure.setText(rowStationData.get(date_pos).get(s).get("actDep").trim().equalsIgnoreCase("00:00") ? "DST" : rowStationData.get(date_pos).get(s).get("actDep").trim());
                    exp_platform.setText(rowStationData.get(date_pos).get(s).get("pfNo"));
                    // Shows arrival and departure delay together, e.g. "5 mins / 10 mins".
                    delay.setText(rowStationData.get(date_pos).get(s).get("delayArr") + " mins / " + rowStationData.get(date_pos).get(s).get("delayDep") + " mins");
                    last_location.setText(last_loc);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing field or a day index with no entry, hides the card
            // again.
            carddetail.setVisibility(LinearLayout.GONE);
        }

    }

    /**
     * Fills the station spinner from the first day's station names and the date spinner from each
     * day's startDate; it reads index 0, so both lists must be non-empty, which onPostExecute
     * checks first.
     */
    public void addItemsToSpinner() {


        ArrayList<String> stationuniquedata = new ArrayList<String>();
        ArrayList<String> dateuniquedata = new ArrayList<String>();
        for (int i = 0; i < rowStationData.get(0).size(); i++) {
            stationuniquedata.add(rowStationData.get(0).get(i).get("stnName"));
        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row_other, R.id.textid, stationuniquedata);
        stationSpinner.setAdapter(adapter1);
        stationSpinner.setSelection(0);

        // Selecting a station only records its name; the card is filled later by submit.
        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                stationname = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        for (int j = 0; j < rowdata.size(); j++) {
            dateuniquedata.add(rowdata.get(j).get("startDate"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_row_other, R.id.textid, dateuniquedata);
        dateSpinner.setAdapter(adapter);
        dateSpinner.setSelection(0);

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String selectedDate = parent.getItemAtPosition(position).toString();
                date = selectedDate.toLowerCase();
                // The position equals the day index because the date list is built from rowdata in
                // order.
                date_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @SuppressLint("NewApi")
    public void networkconn() {

        // When offline, Yes repeats the check and starts the download if the device is now online,
        // and No closes the screen; the dialog can't be cancelled any other way.
        if (!isNetworkConnected(LiveStatusResult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LiveStatusResult.this);
            builder.setMessage("Unable to reach network\n\n" +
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
                            return;
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
            // executor is named to let this task run alongside others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else
                new ProgressAsyncTask().execute();
        }

    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected; a null context,
     * a missing ConnectivityManager or any other network type gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo INetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo WiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean net3g, netwifi;
        if (INetInfo != null) {
            net3g = INetInfo.isConnected();
        } else {
            net3g = false;
        }

        if (WiNetInfo != null) {
            netwifi = WiNetInfo.isConnected();
        } else {
            netwifi = false;
        }

        return (net3g || netwifi);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears both lists so a retry starts from nothing instead of appending to the earlier
            // days.
            rowdata.removeAll(rowdata);
            rowStationData.removeAll(rowStationData);


            // Non-cancelable dialog; every path of onPostExecute dismisses it.
            progressDialog = new ProgressDialog(LiveStatusResult.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                String url = "https://api.indianrails.in/v1/newlivestatus?trainNum=" + train_no;
                // A null response leaves the lists empty, which onPostExecute reports as a server
                // error.
                String responsedata = HttpHandler.get(LiveStatusResult.this, url);
                if (responsedata != null) {
                    JSONArray days = new JSONArray(responsedata);

                    for (int i = 0; i < days.length(); i++) {

                        // Only indices 0 to 2 are read, and a skipped day still uses one of them,
                        // so fewer than three days can result.
                        if (i < 3)//we need only 3 days information
                        {
                            JSONObject c1 = days.getJSONObject(i);
                            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                            HashMap<String, String> rowdata1 = new HashMap<>();
                            rowdata1.put("startDate", String.valueOf(c1.getString("startDate")));
                            rowdata1.put("departed", String.valueOf(c1.getString("departed")));
                            // A missing startDate, departed or curStn throws to the outer catch,
                            // which ends the parse but keeps the days already read.
                            String currentStation = String.valueOf(c1.getString("curStn")).trim();
                            rowdata1.put("curStn", currentStation);
                            // A day without a stations array is skipped, so rowdata and
                            // rowStationData keep one entry per day each.
                            JSONArray stations = c1.optJSONArray("stations");
                            if (stations == null)
                                continue;
                            // The summary is added only once stations is known to exist, which
                            // keeps the two lists aligned.
                            rowdata.add(rowdata1);

                            // Holds the dayCnt of the previous station; -1 makes the first station
                            // always start a new day.
                            int checkDayCnt = -1;
                            for (int j = 0; j < stations.length(); j++)   /* get station wise list */
                            {
                                // Per-station try: a station with a missing field or a non-numeric
                                // dayCnt is dropped and the rest are kept.
                                try {
                                    JSONObject c = stations.getJSONObject(j);

                                    HashMap<String, String> station = new HashMap<>();
                                    station.put("stnName", dataAdapter.getStationnameByCode(String.valueOf(c.getString("stnCode")).trim()));
                                    station.put("actArr", String.valueOf(c.getString("actArr")));
                                    station.put("actDep", String.valueOf(c.getString("actDep")));
                                    station.put("dayCnt", String.valueOf(c.getString("dayCnt")));
                                    station.put("schArrTime", String.valueOf(c.getString("schArrTime")));
                                    station.put("schDepTime", String.valueOf(c.getString("schDepTime")));
                                    station.put("distance", String.valueOf(c.getString("distance")));
                                    station.put("journeyDate", String.valueOf(c.getString("journeyDate")));
                                    station.put("pfNo", String.valueOf(c.getString("pfNo")));
                                    station.put("delayArr", String.valueOf(c.getString("delayArr")));
                                    station.put("delayDep", String.valueOf(c.getString("delayDep")));


                                    //we need this for seperating day1,day2,day3
                                    if (checkDayCnt != Integer.parseInt(c.getString("dayCnt").trim())) {
                                        station.put("dayDisplay", "show");
                                        checkDayCnt = Integer.parseInt(c.getString("dayCnt").trim());
                                    } else
                                        station.put("dayDisplay", "hide");

                                    // Flags the station whose code matches the day's curStn,
                                    // ignoring case.
                                    if (currentStation.equalsIgnoreCase(String.valueOf(c.getString("stnCode")).trim()))
                                        station.put("isCurStn", "true");
                                    else
                                        station.put("isCurStn", "false");

                                    arrayList.add(station);


                                } catch (Exception e) {
                                    System.out.println("DATA::::===-- err1: " + e.getMessage());
                                }
                            }
                            rowStationData.add(arrayList);
                        }
                    }
                }


            } catch (Exception e) {
                System.out.println("DATA::::===-- err: " + e.getMessage());
            }
            // The return value is unused; results reach the UI through the shared lists.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Both lists must hold a day; otherwise the Server Error dialog offers Retry,
                // which rechecks the network and reruns the task, or Cancel, which closes the
                // screen.
                if (rowStationData.size() > 0 && rowdata.size() > 0) {
                    addItemsToSpinner();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    new AlertDialog.Builder(LiveStatusResult.this)
                            .setTitle("Server Error")
                            .setMessage("Server is not responding. Please try again later.")
                            .setIcon(R.drawable.ic_notify)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    return;
                                }
                            })
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    networkconn();
                                }
                            })
                            .create()
                            .show();

                }
            } catch (Exception e) {
                // If filling the spinners throws, the dialog is still dismissed but no error is
                // shown.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
