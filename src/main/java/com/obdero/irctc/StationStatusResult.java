/*
 * Fetches the live arrivals for one station and lists them, and each row links to a route screen.
 * onCreate loads an Audience Network interstitial only when StationStatus.fb_station_show is set,
 * reads the station name passed as the src extra and calls networkconn. networkconn checks
 * connectivity and keeps offering a Yes/No dialog while the device is offline. jsondata posts the
 * station as form fields, scrapes the returned HTML table with Jsoup into rowdata maps and hands
 * that list to the ListData adapter. Parse failures and request errors both end in the same Server
 * Error dialog, whose Retry goes back into networkconn.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import videomaker.livetrainstatus.R;

public class StationStatusResult extends AppCompatActivity {
/**
 * Station name from the intent. getParams reads it when Volley builds the request body.
 */
String src;
    /**
     * Text of the first table row, copied into tit once data rows are processed.
     */
    String title;
    ListView list;
    AVLoadingIndicatorView p1;
    /**
     * One map per train, with keys trainNumber, scheduledTime, delay, estimatedTime and
     * platformNo. The adapter holds this same list object.
     */
    List<HashMap<String, String>> rowdata;
    TextView tit,text_head2;
    ImageView back14;
SharedPreferences prefs;
    /**
     * Reassigned to the row container of whichever list row was bound last; each row's click
     * listener is set through it.
     */
    LinearLayout route;
    /**
     * Exists only if fb_station_show was true at onCreate; otherwise it stays null.
     */
    private InterstitialAd interstitialAdFB;
    @Override
    protected void onDestroy() {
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
        setContentView(R.layout.listview);
        // StationStatus sets this flag on submit, and only the dismissal below clears it, so a
        // failed load leaves it set for the next visit.
        if (StationStatus.fb_station_show) {

            interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e("TAG", "Interstitial ad dismissed.");
                    // Clearing the shared flag stops later result screens from loading an ad until
                    // StationStatus sets it again.
                    StationStatus.fb_station_show = false;

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // The ad is displayed as soon as it arrives, possibly while the results are
                    // still loading.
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

            // loadAd returns at once; the listener above handles the outcome.
            interstitialAdFB.loadAd();
        }
        back14=(ImageView)findViewById(R.id.back14);

        back14.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StationStatusResult.this.onBackPressed();
            }
        });
        text_head2=(TextView)findViewById(R.id.text_head2);
        // Names this screen in the shared listview header.
        text_head2.setText("Station Status");
        p1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        // If listview has no title view, tit is null, and the setText in the response handler
        // throws and ends in the Server Error dialog.
        tit = (TextView) findViewById(R.id.title);
        list = (ListView) findViewById(R.id.list);
        try {
            src = getIntent().getStringExtra("src");
            System.out.println("src_name:::"+" "+src);
            prefs = getSharedPreferences("com.obdero.irctc",
                    MODE_PRIVATE);
            // rowdata is created only here; each post through jsondata clears it first.
            rowdata = new ArrayList<HashMap<String, String>>();
            // Shown before the fetch starts, as a hint for the row tap handled in ListData.
            Toast toast = Toast.makeText(StationStatusResult.this, "Click on Train Number to know Route Details", Toast.LENGTH_LONG);
            toast.show();
            // Starts the first fetch. Everything after this happens in callbacks.
            networkconn();
        }catch (Exception ex)
        {
            // Reached only if a call in this try block throws on this thread; failures inside the
            // network callbacks are handled in those callbacks.
            Toast toast = Toast.makeText(StationStatusResult.this, "please selelct station from list", Toast.LENGTH_LONG);
            toast.show();
        }
        }
    @SuppressLint("NewApi")
    public void networkconn() {
        // The activity is passed as context, so the null-context branch of the check is not taken
        // here.
        boolean connected = isNetworkConnected(this);

        if (connected == true) {

            jsondata();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The dialog is not cancelable, so it closes only through Yes or No. Yes re-checks and
            // may raise another identical dialog; No finishes the screen.
            builder.setMessage(
                    "Unable to reach network\n\n" + "please connect your device to internet?")

                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    networkconn();
                                }
                            });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            StationStatusResult.this.finish();

                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();
        }
    }

    private void jsondata() {
            // Only the success path or the error dialogs hide the spinner again.
            p1.setVisibility(View.VISIBLE);
            // No adapter is set yet when this runs again: a retry follows only a failed attempt.
            rowdata.clear();
            // Posts the form fields from getParams to this URL. The reply is parsed as HTML, not
            // JSON.
            StringRequest request = new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=LiveStation&subOpt=show",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Document doc = Jsoup.parse(response.toString());

                                // Only the first table carrying all three classes is read. If none
                                // is present, get(0) throws and control drops to the Server Error
                                // dialog.
                                Elements data_element = doc.select("table.table-bordered.table-condensed.table-striped");
                                Element table1 = data_element.get(0);
                                Elements rows = table1.select("tr");
                                int cou = 0;

                                // first row is the title, the next two are headers
                                for (Element row : rows) {
                                    if (cou == 0) {
                                        title = row.text();
                                        System.out.println("HAHAHA--: title:::::::::::::::::::::::::::" +title.toString());
                                        cou++;
                                        continue;
                                    }
                                    if (cou == 1 || cou == 2) {
                                        cou++;
                                        continue;
                                    }

                                    // Defaults for cells a row lacks. A row with three cells keeps
                                    // an empty delay and platform, and the platform then shows as
                                    // NA.
                                    String platform="";
                                    String arrivalTime="";
                                    String estimatedTime="";
                                    String delayTime="";
                                    String trainnumber="";
                                    Elements col = row.select("td");
                                    HashMap<String, String> detail = new HashMap<String, String>();
                                    int col_no = 0;
                                    // Cells are mapped by position: train, arrival, estimated,
                                    // delay, platform. Cells after the fifth are ignored.
                                    for (Element col_val : col) {
                                        switch (col_no) {
                                            case 0:
                                                // The first cell must hold at least two matches of
                                                // this selector: the first gives the number, the
                                                // second the name, joined by one space. The adapter
                                                // later splits on the first space, so the number
                                                // must contain none. Fewer matches throws and
                                                // abandons the whole parse; a retry clears the rows
                                                // added so far.
                                                trainnumber=col_val.select("a").get(0).text()+" "+col_val.select("a").get(1).text();
                                                break;
                                            case 1:
                                                arrivalTime = col_val.text();
                                                break;
                                            case 2:
                                                estimatedTime = col_val.text();
                                                break;
                                            case 3:
                                                    delayTime = col_val.text();
                                                break;
                                            case 4:
                                                    platform = col_val.text();
                                                break;

                                            default:
                                                break;

                                        }
                                        col_no++;

                                    }
                                    // The same title is set again for every data row. If no data
                                    // rows follow the headers, the title view is never set.
                                    tit.setText(title);

                                    if(platform.isEmpty())
                                    {
                                        platform="NA";

                                    }
                                    detail.put("trainNumber",trainnumber);
                                    // Every space becomes " - ", so a cell reading "x y" is shown
                                    // as "x - y", and a cell with two spaces gets two separators.
                                    detail.put("scheduledTime", arrivalTime.replace(" "," - "));
                                    detail.put("delay", delayTime.replace(" "," - "));
                                    detail.put("estimatedTime",estimatedTime.replace(" ", " - "));
                                    detail.put("platformNo", platform);
                                    rowdata.add(detail);
                                    // cou only drives the header skip; counting past 2 has no
                                    // further effect.
                                    cou++;
                                }

                                // A new adapter is attached over the whole list. An empty table
                                // gives an empty list with the spinner hidden.
                                list.setAdapter(new ListData(StationStatusResult.this, rowdata));
                                p1.setVisibility(View.GONE);

                            } catch (Exception e) {

                                System.out.println("HAHAHA--: catch1:" + e.getMessage());
                                // Any exception while building or showing the dialog is swallowed.
                                // If that happens before the spinner line runs, the spinner stays
                                // visible.
                                try {
                                    AlertDialog.Builder alerDialogbBuilder = new AlertDialog.Builder(StationStatusResult.this)
                                            .setTitle("Server Error")
                                            .setMessage("Server is not responding." + " Please try again later.")
                                            .setIcon(R.drawable.ic_notify)
                                            .setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface arg0,
                                                                int arg1) {
                                                            // Cancel closes the screen entirely.
                                                            StationStatusResult.this.finish();

                                                        }
                                                    })
                                            .setPositiveButton("Retry",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {

                                                            // Retry re-checks the connection and posts again;
                                                            // rows already in rowdata are cleared first.
                                                            networkconn();

                                                        }
                                                    });
                                    AlertDialog alertDialog1 = alerDialogbBuilder
                                            .create();
                                    alertDialog1.show();
                                    p1.setVisibility(View.GONE);

                                } catch (Exception ex) {

                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley reports request failures here, and they get the same dialog
                            // and Retry path as a parse failure.
                            try {
                                AlertDialog.Builder alerDialogbBuilder = new AlertDialog.Builder(StationStatusResult.this)
                                        .setTitle("Server Error")
                                        .setMessage("Server is not responding." + " Please try again later.")
                                        .setIcon(R.drawable.ic_notify)
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface arg0,
                                                            int arg1) {
                                                        StationStatusResult.this.finish();

                                                    }
                                                })
                                        .setPositiveButton("Retry",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        networkconn();

                                                    }
                                                });
                                AlertDialog alertDialog1 = alerDialogbBuilder
                                        .create();
                                alertDialog1.show();
                                p1.setVisibility(View.GONE);

                            } catch (Exception ex) {

                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Form body: the trimmed station name plus fixed values for the other fields.
                    // Volley calls getParams when it encodes the request, after onCreate has set
                    // src.
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("jFromStationInput",src.trim());
                    param.put("jStation","");
                    param.put("jStnName","");
                    param.put("jToStationInput","");
                    param.put("nHr","4");





                    return param;
                }
            };

            // Added to the app-wide queue under the tag cancelled_obj_req.
            AppController.getInstance().addToRequestQueue(request, "cancelled_obj_req");
        }



    /**
     * To check whether internet is available or not
     */
    public static final boolean isNetworkConnected(Context context) {
        // A null context counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return false;
        }
        // Only the mobile and Wi-Fi types are checked, so a device online through any other
        // transport is reported as offline. For example, mobile disconnected and Wi-Fi connected
        // gives true.
        NetworkInfo Mobile = conMan.getNetworkInfo(

                ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMan
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConn = Mobile != null ? Mobile.isConnected() : false;
        boolean isWifiConn = wifi != null ? wifi.isConnected() : false;
        return isMobileConn || isWifiConn;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }
    /**
     * Adapter over rowdata that fills stationstatus_row views and makes each row open RouteResult
     * for its train.
     */
    public class ListData extends BaseAdapter {
        Context con;
        LayoutInflater inflater;
        SharedPreferences prefs;
        List<HashMap<String, String>> row;
        public  ListData(Context con, List<HashMap<String, String>> row) {
            try {
                // Keeps the caller's list object, not a copy, so later changes to rowdata appear
                // the next time rows are bound.
                this.row = row;
                this.con = con;
                inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Uses the same preferences file as StationStatus, so the traincode key written
                // below lands in that shared file.
                prefs = this.con.getSharedPreferences(
                        "com.obdero.irctc",  Context.MODE_PRIVATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // Sized from the live list, so the count always matches rowdata when the list view
            // asks.
            return row.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the map; row data is read directly from row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView trainNumber,scheduledTime,delay,estimatedTime,platformNo;
            // A new row is inflated only when no recycled view is offered; a recycled view is
            // rebound in place below.
            if (convertView == null) {
                try {
                    convertView = this.inflater.inflate(R.layout.stationstatus_row, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            trainNumber=(TextView) convertView.findViewById(R.id.trainNumber);
            scheduledTime=(TextView) convertView.findViewById(R.id.scheduledTime);
            delay=(TextView) convertView.findViewById(R.id.delay);
            estimatedTime=(TextView) convertView.findViewById(R.id.estimatedTime);
            platformNo=(TextView) convertView.findViewById(R.id.platformNo);

            route=(LinearLayout) convertView.findViewById(R.id.route);
            // Each bind replaces the old listener, so a recycled view always opens the train at
            // its current position.
            route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(con, RouteResult.class);
                    // Splits the display string at its first space. "12951 Alpha Express" gives
                    // trainNo "12951" and trainname "Alpha Express", stored as "Alpha
                    // Express-12951". A value with no space makes indexOf return -1 and substring
                    // throw.
                    String trainNo = row.get(position).get("trainNumber").substring(0, row.get(position).get("trainNumber").indexOf(" ")).trim();
                    String trainname=row.get(position).get("trainNumber").substring(row.get(position).get("trainNumber").indexOf(" "), row.get(position).get("trainNumber").length()).trim();
                    // The train reaches RouteResult only through this preference, since the intent
                    // carries no extras. commit finishes the write before the activity starts.
                    prefs.edit().putString("traincode", trainname+"-"+trainNo).commit();
                    System.out.println("train;;;;;;;;;;;;;;"+trainname+"-"+trainNo);
                    con.startActivity(i);

                }
            });
            // Values are shown exactly as jsondata stored them, including the " - " separators and
            // the NA platform.
            trainNumber.setText(row.get(position).get("trainNumber"));
            scheduledTime.setText(row.get(position).get("scheduledTime"));
            delay.setText(row.get(position).get("delay"));
            estimatedTime.setText(row.get(position).get("estimatedTime"));
            platformNo.setText(row.get(position).get("platformNo"));


            return convertView;
        }






    }
}
