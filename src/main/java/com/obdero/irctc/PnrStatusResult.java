/*
 * Shows the booking status for the PNR number passed in the launching intent under the key "pnr".
 * onCreate binds the views, may load an interstitial ad, opens the local database through
 * DataAdapter, then calls networkconn. networkconn either asks the user to reconnect or starts
 * ProgressAsyncTask. The task parses the service's JSON into the activity's string fields on a
 * worker thread. Its onPostExecute, on the UI thread, copies those fields into the text views,
 * builds share text from what the views show, and wires buttons for live status, route, refund and
 * share.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.obdero.db.DataAdapter;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import videomaker.livetrainstatus.R;

public class PnrStatusResult extends AppCompatActivity
{
    /**
     * Filled from the JSON response in doInBackground. They stay null until a parse reaches their
     * key, and they persist across retries because each retry starts a new task that writes into
     * these same fields.
     */
    String BoardingPoint=null;
    String BoardingStationName=null;
    String BookingStatus=null;
    String ChartPrepared=null;
    String Class=null;
    String CoachPosition=null;
    String CurrentStatus=null;
    String Doj=null;
    String ExpectedPlatformNo=null;
    String ReservationUpto=null;
    String ReservationUptoName=null;
    String TrainName=null;
    String TrainNo=null;
    String booking=null;
    String chart=null;
    String cl=null;
    String coach=null;
    String current=null;
    String date=null;
    String from=null;


    HashMap<String, String> map = new HashMap<String, String>();

    Elements table = null;
    String to=null;
    String trainname=null;
    TextView booking_text;
    TextView chart_text;
    TextView cl_text;
    private InterstitialAd interstitialAdFB;
    TextView coach_text;
    TextView current_text;
    SimpleDateFormat dateFormat;
    TextView date_text;
    SimpleDateFormat dayDateFormat;
    Document doc;
    TextView from_text;
    LinearLayout main;
    ImageView back6;
    RelativeLayout relativeLayout;
    TextView to_text;
    TextView train_text;
    SharedPreferences prefs;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Share text pieces, snapshotted in onPostExecute from the text views and joined when the
     * share button is tapped.
     */
    String pnrDetailsText,bookingStatusText,chartStatusText;
    LinearLayout option,Live_Status,Route,Refund,share;

    /**
     * Created and opened in onCreate and closed in onDestroy, so it stays open for the whole life
     * of the activity.
     */
    DataAdapter mDbHelper;



    protected void onDestroy()
    {
        mDbHelper.close();
        // interstitialAdFB is created only when PnrStatus.fb_pnr_show was true during onCreate, so
        // it can be null here.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    protected void onPause()
    {
        super.onPause();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnrstatusresult);

        // The ad is requested only while the static flag on PnrStatus is true. Dismissing the ad
        // clears that flag, so later launches of this screen skip the ad unless the flag is set
        // true again.
        if(PnrStatus.fb_pnr_show){

            interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));

            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e("TAG", "Interstitial ad dismissed.");
                    PnrStatus.fb_pnr_show=false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // The ad shows itself as soon as loading finishes, which can happen before or
                    // after the PNR result appears, since both loads run independently.
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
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
            });

            // Loading is asynchronous. Display, errors and dismissal are all handled by the
            // listener set above.
            interstitialAdFB.loadAd();




        }

        // The on-screen back arrow behaves exactly like the system back key.
        back6=(ImageView)findViewById(R.id.back6);
        back6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.main = ((LinearLayout)findViewById(R.id.main));
        this.train_text = ((TextView)findViewById(R.id.trainname));
        this.from_text = ((TextView)findViewById(R.id.from));
        this.to_text = ((TextView)findViewById(R.id.to));
        this.date_text = ((TextView)findViewById(R.id.date));
        this.cl_text = ((TextView)findViewById(R.id.cl));
        this.booking_text = ((TextView)findViewById(R.id.booking));
        this.current_text = ((TextView)findViewById(R.id.current));
        this.coach_text = ((TextView)findViewById(R.id.coach));
        this.chart_text = ((TextView)findViewById(R.id.chart));
        this.loadingIndicator = ((AVLoadingIndicatorView)findViewById(R.id.progressBar1));

        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        this.dayDateFormat = new SimpleDateFormat("E dd MMM, yyyy", Locale.US);
        // Private preferences file. The Route button writes the chosen train here under
        // "traincode" before starting RouteResult.
        prefs = getSharedPreferences(
                "com.obdero.irctc", Context.MODE_PRIVATE);




        // The database helper is created, prepared with createDatabase and then opened, in that
        // order, before any network work begins.
        mDbHelper = new DataAdapter(this);
        mDbHelper.createDatabase();
        mDbHelper.open();


        // Called last, so every view field above is bound before the task's callbacks touch them.
        networkconn();
    }
    /**
     * Checks connectivity and then either starts a fetch or shows a dialog that cannot be
     * dismissed with back. Yes calls this method again, so the dialog repeats until a connection
     * exists or the user picks No, which finishes the activity. The Retry button of the server
     * error dialog also re-enters here, so each retry starts a fresh ProgressAsyncTask.
     */
    public void networkconn(){
        final boolean connected = isNetworkConnected(PnrStatusResult.this);
        if(!connected){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            networkconn();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            PnrStatusResult.this.finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }else{
            // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
            // executor. The thread pool executor lets this fetch run alongside other tasks;
            // doInBackground ignores the empty string argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new ProgressAsyncTask().execute();
            }
        }
    }


    /**
     * Returns true only when the mobile or Wi-Fi network reports connected.
     * Other network types count as offline. A null context or missing service gives false.
     */
    public static final boolean isNetworkConnected(Context context)
    {
        boolean mobileConnected;
        boolean wifiConnected;
        if (context == null){return false;}
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null){return false;}
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobileInfo!=null){
            mobileConnected = mobileInfo.isConnected();
        }else {
            mobileConnected=false;
        }

        if (wifiInfo!=null){
            wifiConnected = wifiInfo.isConnected();
        }else {
            wifiConnected=false;
        }

        if ( (wifiConnected) || (mobileConnected))
        {
            return true;
        }
        return false;
    }


    /**
     * Fetches and parses the PNR status. flag records any failure in doInBackground, so
     * onPostExecute can choose between the error dialog and filling the views. The returned String
     * is always null; the outcome travels through flag and the activity fields instead.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Starts false for each new task instance and becomes true when the service returns null
         * or the JSON lacks a required key.
         */
        boolean flag = false;
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params)
        {
            try {
                // The PNR is URL-encoded so its characters cannot change the request path; for
                // example "12 34" becomes "12%2034".
                String url = "https://api.confirmtkt.com/api/pnr/status/"+Uri.encode(getIntent().getStringExtra("pnr"));
                String jsonStr = new HttpHandler().makeServiceCall(url);
                // A null body from makeServiceCall is treated the same as a server failure.
                if (jsonStr != null) {

                    JSONObject jsonReader = new JSONObject(jsonStr);
                    // getJSONArray and getString throw JSONException on a missing key, which sets
                    // flag and shows the error dialog. Fields assigned before the failing key keep
                    // their new values.
                    JSONArray jsonArray_PNR = jsonReader.getJSONArray("PassengerStatus");
                    TrainName = jsonReader.getString("TrainName");
                    TrainNo = jsonReader.getString("TrainNo");
                    Doj = jsonReader.getString("Doj");
                    Class = jsonReader.getString("Class");
                    BoardingStationName = jsonReader.getString("BoardingStationName");
                    BoardingPoint = jsonReader.getString("BoardingPoint");
                    ReservationUptoName=jsonReader.getString("ReservationUptoName");
                    ReservationUpto = jsonReader.getString("ReservationUpto");
                    ChartPrepared = jsonReader.getString("ChartPrepared");
                    // Only the first passenger's status is read. An empty PassengerStatus array
                    // makes getJSONObject(0) throw JSONException, which also sets flag.
                    BookingStatus = jsonArray_PNR.getJSONObject(0).getString("BookingStatus");
                    CurrentStatus = jsonArray_PNR.getJSONObject(0).getString("CurrentStatus");
                    CoachPosition= jsonArray_PNR.getJSONObject(0).getString("CoachPosition");
                }else{
                    flag = true;
                }
            } catch (JSONException e) {
                flag = true;
            }
            return null;
        }

        /**
         * Runs on the UI thread. The first try block shows either the error dialog or the parsed
         * values. The second block runs in both cases: it hides the spinner, snapshots the share
         * text and wires the option buttons.
         */
        protected void onPostExecute(String result)
        {
            try{
                if (flag)
                {
                    new AlertDialog.Builder(PnrStatusResult.this)
                            .setTitle("Server Error")
                            .setMessage("Server is not responding. Please try again later.")
                            .setIcon(R.drawable.ic_notify)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            })
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Retry goes back through the connectivity check, which starts
                                    // a new task when online.
                                    networkconn();
                                }
                            })
                            .create()
                            .show();
                }else{
                    // For example, TrainName "Express" and TrainNo "12345" display as "Express
                    // (12345)". Station lines follow the same "code (name)" pattern.
                    train_text.setText(TrainName + " (" + TrainNo + ")");
                    from_text.setText(BoardingPoint + " (" + BoardingStationName + ")");
                    to_text.setText(ReservationUpto + " (" + ReservationUptoName + ")");
                    cl_text.setText(Class);
                    date_text.setText(Doj);
                    current_text.setText(CurrentStatus);
                    booking_text.setText(BookingStatus);
                    coach_text.setText(CoachPosition);
                    // The service sends the chart flag as a string. Any value other than exactly
                    // "true" is shown as not prepared.
                    if(ChartPrepared.equals("true"))
                        chart_text.setText("Chart prepared");
                    else
                        chart_text.setText("Chart not prepared");
                }}catch (Exception e){
            }

            try{
                loadingIndicator.setVisibility(View.GONE);



                // Built from the views' text rather than the fields, so after a failed fetch the
                // share text holds whatever the views displayed before.
                pnrDetailsText = "Hello,\nPlease Find PNR Details:\n " + train_text.getText().toString() + "from " + from_text.getText().toString() + " To " + to_text.getText().toString() + "on " + date_text.getText().toString();

                bookingStatusText = "\n \nBooking: " + "\n" + booking_text.getText().toString() + "\n \nCurrent: " + "\n" + current_text.getText().toString();

                chartStatusText = "\n \n" + chart_text.getText().toString();

                option = (LinearLayout)findViewById(R.id.option);

                // The option row is hidden only when no parse has yet reached the TrainNo key.
                // After one success, a later failed retry leaves it visible with the earlier
                // train.
                if (TrainNo == null) {
                    option.setVisibility(View.INVISIBLE);
                }else {
                    option.setVisibility(View.VISIBLE);
                }

                Live_Status = (LinearLayout)findViewById(R.id.Live_Status);
                Live_Status.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(PnrStatusResult.this, LiveStatusResult.class);
                        try
                        {
                            // Asterisks are stripped from the train number passed to
                            // LiveStatusResult as "src"; for example "12345*" becomes "12345".
                            intent.putExtra("src", TrainNo.replace("*", "").trim());
                            System.out.println("Train number:::::::::" + TrainNo);
                        } catch (Exception e) {
                            intent.putExtra("src", TrainNo.trim());
                        }
                        startActivity(intent);
                    }
                });

                Route = (LinearLayout)findViewById(R.id.Route);
                Route.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(PnrStatusResult.this, RouteResult.class);
                        try
                        {
                            // RouteResult receives the train through preferences rather than the
                            // intent, formatted as "name - number", for example "Express - 12345".
                            // commit writes synchronously, so the value is stored before the
                            // activity starts.
                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.replace("*", "").trim()).commit();
                        } catch (Exception e) {
                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.trim()).commit();
                        }
                        startActivity(intent);
                    }
                });
                Refund = (LinearLayout)findViewById(R.id.Refund);
                Refund.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(PnrStatusResult.this, RefundBookTicket.class);
                        startActivity(intent);
                    }
                });

                share = (LinearLayout)findViewById(R.id.share);
                share.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // Sends the joined plain-text summary through a chooser to any app that
                        // accepts ACTION_SEND. The text reflects the views as they were when
                        // onPostExecute ran.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareText = pnrDetailsText + "\n" + bookingStatusText + "\n" + chartStatusText + "\nSend from:Railway App\ndownload http://play.google.com/store/apps/details?id=com.obdero.irctc";
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Indain railways  App");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(intent, "Send PNR status"));
                    }
                });}catch (Exception e){}
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
