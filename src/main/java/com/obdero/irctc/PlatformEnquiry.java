/*
 * Lets the user pick a train from a list stored in a local database, fetches that train's schedule
 * as JSON, and shows which platform it uses at a station chosen from a spinner. onCreate fills the
 * autocomplete list and restores the last entry, and submit_train_no checks the entry, takes the
 * number after its last '-', and calls networkconn. networkconn checks connectivity before
 * starting GetSpinnerData, which queues a Volley request. Its response fills the station spinner
 * and sets a listener that writes the from and to stations and the platform sentence into the
 * details panel. One shared ProgressDialog is shown and hidden around each load through the
 * guarded showDialog and hideDialog helpers.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obdero.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import videomaker.livetrainstatus.R;

public class PlatformEnquiry extends AppCompatActivity {
    AutoCompleteTextView src;
    /**
     * coach_name holds the full checked entry and coach_no the trimmed text after its last '-'.
     * Both are set in submit_train_no and read later by the request URL and the station listener.
     */
    String coach_name,coach_no;
    Spinner pe_train_stations;
    /**
     * Filled from the database in onCreate. submit_train_no accepts input only when it equals one
     * of these entries exactly, after trimming.
     */
    List<String> trains = new ArrayList<String>();

    ImageView back15;
    LinearLayout platform_details;
    /**
     * Set when a station is picked: the platform string for that station and the train number
     * shown in the summary line.
     */
    String platform_details_train_station;
    String platform_details_train_num;

    Document doc;
    private ProgressDialog pDialog;
    Element div;
    /**
     * Opens the same preferences file that PnrStatus uses; this screen reads and writes only the
     * key src_platform.
     */
    SharedPreferences prefs;
    /**
     * A new instance is created on every submit, so onDestroy releases only the one held last.
     */
    private InterstitialAd interstitialAdFB;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.platform_enquiry);
        // The on-screen back arrow routes through onBackPressed, so it behaves like the system
        // Back key.
        back15 = (ImageView) findViewById(R.id.back15);
        back15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This single dialog is reused both for the schedule load and for the short pause after a
        // station is picked.
        pDialog = new ProgressDialog(this);
        prefs = this.getSharedPreferences(
                "com.obdero.irctc", Context.MODE_PRIVATE);
        // Hidden until a schedule response fills it. The details panel below stays hidden until a
        // real station is chosen.
        pe_train_stations = (Spinner) findViewById(R.id.pe_train_stations);
        pe_train_stations.setVisibility(View.GONE);

        // Layout
        platform_details = (LinearLayout) findViewById(R.id.platform_details);
        platform_details.setVisibility(View.GONE);

        src = (AutoCompleteTextView) this.findViewById(R.id.pe_train_no);
        // Restores the last submitted text, which submit_train_no saves under this key whether or
        // not it was accepted.
        src.setText(prefs.getString("src_platform",""));
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                // A touch on the right-hand drawable clears the field
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN is examined. The clear zone is the strip as wide as the
                    // right drawable at the field's right edge: with a width of 600 and a drawable
                    // 48 wide, a touch at x 552 or more clears the text.
                    if(event.getX() < (src.getWidth()
                            - src.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
                            .width())) {
                        // Returning false lets the text field handle the touch as normal editing.
                        return false;
                    } else {
                        src.getText().clear();
                        // Returning true consumes the touch, so the field does not also act on it.
                        return true;
                    }
                }
                return false;
            }
        });
        try{
            // Fills trains from column 4 of the train cursor. Submit accepts only these entries.
            // If any step throws, no adapter is set, and whatever rows were already added stay in
            // trains.
            DataAdapter myDbHelper = new DataAdapter(this);
            myDbHelper.createDatabase();
            myDbHelper.open();
            Cursor cs = myDbHelper.getTrainname();
            if (cs != null) {
                try {
                    // The first row is read before any moveToNext, so this relies on the cursor
                    // already sitting on a row.
                    do {
                        trains.add(cs.getString(4));
                    } while (cs.moveToNext());
                } finally {
                    // The finally block closes the cursor even when a row read throws.
                    cs.close();
                }
            }
            myDbHelper.close();
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>
                    (PlatformEnquiry.this,android.R.layout.simple_dropdown_item_1line,trains);

            // Suggestions appear after a single typed character.
            src.setThreshold(1);
            src.setAdapter(dataAdapter);
        }
        catch(Exception e){

        }
    }
    /**
     * Each tap starts loading a fresh interstitial, whether or not the entry is valid. The
     * schedule lookup runs only for an entry found in trains that is at least five characters
     * long.
     */
    public void submit_train_no(View view){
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
        // indexOf compares with equals, so the match is exact and case-sensitive after trimming.
        if(trains.indexOf(src.getText().toString().trim())== -1) {
            Toast.makeText(PlatformEnquiry.this,
                    "Please select a train from the list", Toast.LENGTH_SHORT)
                    .show();
        }
        else{
            coach_name = src.getText().toString().trim();
            System.out.println("Coach Name::: "+coach_name);
            // A listed entry shorter than five characters is still rejected.
            if(coach_name.length()>=5){
                // For "Rajdhani Exp - 12951", lastIndexOf finds the '-', the substring after it is
                // " 12951", and trim gives "12951". With no '-', lastIndexOf is -1, so the whole
                // entry becomes coach_no.
                coach_no = coach_name.substring(coach_name.lastIndexOf("-")+1, coach_name.length()).trim();
                System.out.println("Coach Number::: "+coach_no.trim());
                networkconn();
            }
            else Toast.makeText(PlatformEnquiry.this,
                    "Please select a Train from the List", Toast.LENGTH_SHORT)
                    .show();

        }
        // This runs after every branch, so rejected text is also restored on the next visit.
        // commit writes synchronously.
        prefs.edit().putString("src_platform",src.getText().toString()).commit();
    }

    /**
     * When offline, a modal dialog opens. Yes calls networkconn again, which either starts the
     * fetch or shows a fresh dialog. No finishes the activity.
     */
    public void networkconn(){
        if(!isNetworkConnected(PlatformEnquiry.this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            networkconn();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            PlatformEnquiry.this.finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            // On newer platforms, THREAD_POOL_EXECUTOR lets this task run alongside other
            // AsyncTasks instead of queuing behind them on the default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new GetSpinnerData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new GetSpinnerData().execute();
        }
    }

    /**
     * One instance is created per lookup, each with fresh lists. spinner_lable holds the
     * placeholder followed by the station names, and spinner_lable_value holds one platform per
     * station, so label index i maps to value index i-1.
     */
    private class GetSpinnerData extends AsyncTask<Void, Void, Void> {

        private ArrayList<String> spinner_lable = new ArrayList<String>();
        private ArrayList<String> spinner_lable_value = new ArrayList<String>();

        boolean flag = false;
        TextView platform_details_trainname,platform_details_from,platform_details_to,platform_details_title;
        /**
         * Overwritten with the train name before each display of the panel.
         */
        String platform_details_text = "No Data Available";
        String coach_title_text  = "";
        String coach_from_text  = "";
        String coach_to_text = "";
        /**
         * from and to are filled from the first and last schedule entries.
         */
        String from = "";
        String to = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The placeholder takes position 0, which the selection listener treats as no choice.
            spinner_lable.add("Select Station");
            pDialog.setTitle("Loading data");
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            // The dialog stays up until the response or an error path hides it.
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The URL is built from coach_no, so submit_train_no must set it before this task
                // runs.
                StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,"http://rail-data.example/api/newtrainschedule?trainNum="+coach_no, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Expects a scheduleData array whose entries each carry stationName
                            // and platform. A missing key throws into the catch below, which shows
                            // the retry dialog.
                            JSONArray scheuleDataObj = jsonObj.getJSONArray("scheduleData");
                            for (int d=0;d<scheuleDataObj.length();d++){
                                JSONObject schedule_data = scheuleDataObj.getJSONObject(d);
                                String station_name = schedule_data.getString("stationName");
                                // Non-ASCII characters are stripped from station names, and the
                                // same filter is applied to from and to.
                                spinner_lable.add(station_name.replaceAll("[^\\p{ASCII}]", ""));
                                String plt_num = schedule_data.getString("platform");
                                spinner_lable_value.add(plt_num);
                                // With three entries A, B and C, from becomes A and to becomes C.
                                // The labels become [Select Station, A, B, C] and the values [pA,
                                // pB, pC].
                                if(d==0){
                                    JSONObject schedule_from = scheuleDataObj.getJSONObject(d);
                                    String from_name = schedule_from.getString("stationName");
                                    from = from_name.replaceAll("[^\\p{ASCII}]", "");
                                }else if(d == (scheuleDataObj.length() - 1)){
                                    JSONObject schedule_to = scheuleDataObj.getJSONObject(d);
                                    String to_name = schedule_to.getString("stationName");
                                    to = to_name.replaceAll("[^\\p{ASCII}]", "");
                                }
                            }

                            pe_train_stations.setVisibility(View.VISIBLE);
                            ArrayAdapter<String> spinner_Adapter = new ArrayAdapter<>
                                    (PlatformEnquiry.this,R.layout.spinner_item,spinner_lable);
                            spinner_Adapter.setDropDownViewResource(R.layout.spinner_item);
                            pe_train_stations.setAdapter(spinner_Adapter);
                            // Hidden here, before the listener is attached, so the spinner is
                            // usable as soon as it shows.
                            hideDialog();
                            pe_train_stations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View selectedView,
                                                           int position, long id) {
                                    try{
                                        // Choosing the placeholder hides the panel again and asks
                                        // for a station.
                                        if(spinner_lable.get(position).equalsIgnoreCase("Select Station")){
                                            Toast.makeText(PlatformEnquiry.this,
                                                    "Please select a Station", Toast.LENGTH_SHORT)
                                                    .show();
                                            platform_details.setVisibility(View.GONE);
                                        }
                                        else{
                                            // The progress dialog is shown briefly. The Timer
                                            // dismisses it after 1000 ms and then cancels itself,
                                            // which ends the timer's thread.
                                            showDialog();

                                            final Timer timer = new Timer();
                                            timer.schedule(new TimerTask(){
                                                @Override
                                                public void run() {
                                                    hideDialog();
                                                    timer.cancel();
                                                }
                                            }, 1000);
                                            platform_details_train_num = coach_no;
                                            // Platform values are offset by one because of the "Select Station" entry
                                            platform_details_train_station = spinner_lable_value.get(position-1);
                                            platform_details.setVisibility(View.VISIBLE);
                                            // The title is the text before the last '-'. For
                                            // "Rajdhani Exp - 12951" it is "Rajdhani Exp " with a
                                            // trailing space, since nothing trims it. With no '-'
                                            // it is empty.
                                            int last_ = coach_name.lastIndexOf("-");
                                            String extracted_name = coach_name.substring(0, Math.max(0, last_));
                                            platform_details_text = extracted_name;
                                            coach_from_text  = from;
                                            coach_to_text = to;
                                            // The views are looked up again on every selection.
                                            platform_details_title = (TextView) findViewById(R.id.platform_details_title);
                                            platform_details_from = (TextView) findViewById(R.id.platform_details_from);
                                            platform_details_to = (TextView) findViewById(R.id.platform_details_to);
                                            platform_details_trainname = (TextView) findViewById(R.id.platform_details_trainname);
                                            platform_details_title.setText(platform_details_text);
                                            platform_details_from.setText(coach_from_text);
                                            platform_details_to.setText(coach_to_text);
                                            // Picking B at position 2 reads value index 1 (pB) and
                                            // gives "Train No. 12951 is expected on Platform No.
                                            // pB at B".
                                            platform_details_trainname.setText("Train No. "+platform_details_train_num+" is expected on Platform No. "+platform_details_train_station+" at "+spinner_lable.get(position));

                                        }
                                    }
                                    catch (Exception cc){

                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } catch (Exception e) {
                            // On a parse failure, Cancel finishes the activity and Retry calls
                            // networkconn, which re-checks connectivity and starts a new task.
                            hideDialog();
                            new AlertDialog.Builder(PlatformEnquiry.this)
                                    .setTitle("Server Error")
                                    .setMessage("Server is not responding. Please try again later.")
                                    .setIcon(R.drawable.ic_notify)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            PlatformEnquiry.this.finish();
                                        }
                                    })
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            networkconn();
                                        }
                                    }).create().show();
                        }
                    }}, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError thr) {
                        // Volley errors such as network failure, timeout or an error status land
                        // here. The dialog is hidden first, then the same Cancel and Retry dialog
                        // is shown.
                        hideDialog();
                        try{
                            new AlertDialog.Builder(PlatformEnquiry.this)
                                    .setTitle("Server Error")
                                    .setMessage("Server is not responding. Please try again later.")
                                    .setIcon(R.drawable.ic_notify)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            PlatformEnquiry.this.finish();
                                        }
                                    })
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            networkconn();
                                        }
                                    }).create().show();
                        }
                        catch(Exception e){

                        }
                    }
                });
                // Hands the request to AppController's queue under the tag obj_req.
                AppController.getInstance().addToRequestQueue(strReq, "obj_req");
            }
            catch(Exception ee){
                // Reached only if building or queuing the request throws.
                hideDialog();
                new AlertDialog.Builder(PlatformEnquiry.this)
                        .setTitle("Server Error")
                        .setMessage("Server is not responding. Please try again later.")
                        .setIcon(R.drawable.ic_notify)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                PlatformEnquiry.this.finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                networkconn();
                            }
                        }).create().show();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                // Shows the same Cancel and Retry dialog when flag is set.
                if(flag){
                    new AlertDialog.Builder(PlatformEnquiry.this)
                            .setTitle("Server Error")
                            .setMessage("Server is not responding. Please try again later.")
                            .setIcon(R.drawable.ic_notify)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    PlatformEnquiry.this.finish();
                                }
                            })
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    networkconn();
                                }
                            }).create().show();

                }
            }
            catch(Exception e){

            }
        }

    }
    /**
     * Returns false for a null context or a missing ConnectivityManager. Otherwise it returns true
     * when either the mobile or the Wi-Fi network reports connected.
     */
    public static final boolean isNetworkConnected(Context context) {

        // get Connectivity Manager object to check connection
        if (context == null) return false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        // Only mobile and Wi-Fi are checked, so a connection over any other transport counts as
        // offline here.
        final NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = false;

        if (mobileNetwork != null)
            isConnected = mobileNetwork.isConnected();

        if (wifiNetwork != null)
            isConnected = isConnected || wifiNetwork.isConnected();
        return isConnected;
    }
    private void showDialog() {
        // The isShowing guards make repeated or unmatched show and hide calls do nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    @Override
    protected void onDestroy() {
        // Null when submit_train_no never ran.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }
    @Override
    public void onResume(){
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
    /**
     * Both the back arrow and the system Back key end here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
