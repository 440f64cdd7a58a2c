/*
 * Fragment that lists trains of one exception type, given by its excpType argument, for today's
 * date, from a railway enquiry web page. onCreateView reads the date and type, finds the views and
 * calls networkconn, which posts the request in jsondata or asks the user to retry or leave.
 * CancelledResponseListener parses the first bordered, striped table into row maps that ListData
 * binds, and tapping a row's route area stores that train in preferences and opens RouteResult.
 * Server errors and parse failures each show a dialog whose Retry runs networkconn again and whose
 * Cancel finishes the host activity. The list rowdata and the per-row strings are shared by the
 * listeners and the adapter.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import videomaker.livetrainstatus.R;

public class TrainCancelled_Fully extends Fragment {
    ListView list;
    AVLoadingIndicatorView p1;
    TextView tit;
    SharedPreferences prefs;
    /**
     * Cleared at the start of each jsondata call and filled by the response listener; ListData
     * reads this same list.
     */
    List<HashMap<String, String>> rowdata;
    String trainno, source, destination, starttime, title;
    String src;
    int errorCount = 0;
    LinearLayout route;
    String created_at;
    /**
     * The exception type asked for, from the hosting pager: EC cancelled, ER rescheduled, ED
     * diverted.
     */
    String excpType;



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.list_without_toolbar, container, false);

        // Formats the date as day-month-year joined by '-', with an English month abbreviation,
        // which the server reads whatever the device's language. It is taken once per view
        // creation, so a Retry keeps posting the same day.
        created_at = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        // The fragment must be created with arguments holding "excpType", since getArguments is
        // used without a null check.
        excpType = getArguments().getString("excpType");

        p1 = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
        tit = (TextView) rootView.findViewById(R.id.title);
        list = (ListView) rootView.findViewById(R.id.list);
        // The "traincode" value stored in this file is written just before RouteResult is started.
        prefs = getActivity().getSharedPreferences("com.obdero.irctc",
                Context.MODE_PRIVATE);

        rowdata = new ArrayList<HashMap<String, String>>();


        // Called after p1 is found, since jsondata shows it at once; the dialog path needs the
        // activity, which is attached by the time this runs.
        networkconn();
        return rootView;

    }



    //////////////////////////////Checking Connection Service //////////////////////////////
    @SuppressLint("NewApi")
    public void networkconn() {
        if (isNetworkConnected(getActivity())) {
            jsondata();
        } else {
            // Both buttons use inner classes so they reach this fragment's networkconn and its
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Unable to reach network\n\n"
                            + "please connect your device to internet?").setCancelable(false)
                    .setPositiveButton("Yes", new NetworkRetryListener())
                    .setNegativeButton("No", new NetworkExitListener());
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /////////////check network working status//////////////
    public final static boolean isNetworkConnected(Context context) {
        // Same check as the activity version: only mobile and Wi-Fi are looked at, and a null
        // context or service counts as offline.
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo mobileNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobile = false;
        boolean isWifi = false;
        if (null != mobileNetwork)
            isMobile = mobileNetwork.isConnected();
        if (null != wifiNetwork)
            isWifi = wifiNetwork.isConnected();
        return (isMobile || isWifi);
    }

    //////////	////////////////data retrieval part/////////////////////////////////////////

    public void jsondata() {
        // Every Retry button and the network dialog's Yes come back here through networkconn.
        p1.setVisibility(View.VISIBLE);
        // A Retry loads the whole list again.
        rowdata.clear();

        // The type is appended as is, so excpType "EC" ends the URL with "excpType=EC".
        String myUrl = "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=" + excpType;

        // getParams supplies the form body that Volley sends with this POST.
        StringRequest reqdata = new StringRequest(Request.Method.POST,
                myUrl, new CancelledResponseListener(),
                new CancelledErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The exception type and cancel type are both the pager's type, and the same date
                // goes into both date fields.
                params.put("cancelType", excpType);
                params.put("excpDate", created_at);
                params.put("excpDateType", created_at);
                params.put("excpType", excpType);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(reqdata,
                "cancelled_obj_req");
    }

    public class ListData extends BaseAdapter {
        Context con;
        List<HashMap<String, String>> row;
        LayoutInflater inflater;
        SharedPreferences prefs;

        public ListData(Context c, List<HashMap<String, String>> rowdata) {
            try {
                this.row = rowdata;
                this.con = c;

                inflater = (LayoutInflater) con
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                prefs = this.con.getSharedPreferences(
                        "com.obdero.irctc", Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            return row.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View v = convertView;

            if (convertView == null) {
                try {
                    v = inflater.inflate(R.layout.cancelled_row, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            TextView tno = (TextView) v.findViewById(R.id.trainNumber);
            TextView source = (TextView) v.findViewById(R.id.Source);
            TextView destination = (TextView) v.findViewById(R.id.Destination);
            TextView starttime = (TextView) v.findViewById(R.id.starttime);
            // The field is overwritten on every bind, but the listener below is set on this row's
            // own view and captures position, so each row opens its own train.
            route=(LinearLayout)v.findViewById(R.id.route);

            route.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Traincancelled_pager.fb_trainc_show = true;
                    Intent route_result = new Intent(getActivity(),
                            RouteResult.class);

                    // "trainno" is built as number, space, then name in brackets: "12345 (SAMPLE)"
                    // gives tno "12345" and tname "SAMPLE", stored as "SAMPLE - 12345".
                    String tno = row.get(position).get("trainno").substring(0,row.get(position).get("trainno").indexOf(" ")).trim();
                    String tname = row.get(position).get("trainno").substring(row.get(position).get("trainno").indexOf(" ")+1, row.get(position).get("trainno").length()).replace("(","").replace(")","");

                    // commit writes synchronously, so the value is saved before RouteResult
                    // starts.
                    prefs.edit().putString("traincode", tname+" - "+tno).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;"+tname+" - "+tno);

                    startActivity(route_result);
                }
            });

            tno.setText(row.get(position).get("trainno"));
            source.setText(row.get(position).get("source"));
            destination.setText(row.get(position).get("destination"));
            starttime.setText(row.get(position).get("starttime"));

            return v;
        }
    }


    /**
     * Rechecks the connection; while still offline, networkconn shows the dialog again.
     */
    class NetworkRetryListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            networkconn();
        }

    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    class NetworkExitListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();

        }

    }

    /**
     * Handles Volley failures: shows a Retry or Cancel dialog, hides the spinner, counts the error
     * and rewrites the "url1" preference.
     */
    class CancelledErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The builder needs the host activity; any exception, such as after the fragment is
            // detached, is swallowed and the later steps are skipped.
            try {
                AlertDialog errorDialog = new AlertDialog.Builder(
                        getActivity()).setTitle("Server Error Response")
                        .setMessage("Server is not responding. Please try again later.")
                        .setIcon(R.drawable.ic_notify)
                        .setNegativeButton("Cancel", new ErrorExitListener())
                        .setPositiveButton("Retry", new ErrorRetryListener())
                        .create();

                errorDialog.show();
                p1.setVisibility(View.GONE);
                errorCount++;
                String url =prefs.getString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC");

                if (url.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC"))
                {


                    prefs.edit().putString("url1","http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC").commit();

                }

                else{

                    prefs.edit().putString("url1","http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC").commit();


                }
            } catch (Exception e) {

            }
        }

        /**
         * Nested inside the error listener but still an inner class of the fragment, so it can
         * call networkconn.
         */
        class ErrorRetryListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                networkconn();

            }

        }

        class ErrorExitListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();

            }

        }
    }

    class CancelledResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            try {

                Document listdata = Jsoup.parse(response.toString());
                // A selector with three class names matches only tables carrying all three; the
                // first match is used.
                Elements pagecontent = listdata.select("table.table-bordered.table-condensed.table-striped");
                // Without such a table get(0) throws and the catch below shows the error dialog.
                Elements schedule = pagecontent.get(0).select("tr");
                int count = 0;
                Iterator<Element> trainchedule = schedule.iterator();
                while (trainchedule.hasNext()) {
                    Element trainrow = trainchedule.next();
                    Iterator<Element> trainone = trainrow.select("td").iterator();

                    // The first row gives the title, the second is skipped as a header, and later
                    // rows are trains.
                    if (count == 0) {
                        title = trainrow.text();
                        count++;
                    } else if (count == 1) {
                        count++;
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // A row with fewer cells shows nothing of the train before it.
                        trainno = source = destination = starttime = "";
                        int cnt = 0;
                        while (trainone.hasNext()) {

                            Element trainonedata = trainone.next();
                            switch (cnt) {
                                case 0: {
                                    trainno = trainonedata.select("span").get(0).text() + " (" + trainonedata.select("a").get(0).text() + ")";
                                    // Here the route is the third font element of cell 0; text
                                    // without '-' makes cds[1] throw, ending the whole parse in
                                    // the catch.
                                    String[] cds = trainonedata.select("font").get(2).text().split("-");
                                    source = cds[0];
                                    destination = cds[1];
                                    break;
                                }

                                case 2:
                                    starttime = trainonedata.text();
                                    break;
                            }
                            cnt++;
                        }
                        map.put("trainno", trainno);
                        map.put("source", source);
                        map.put("destination", destination);
                        map.put("starttime", starttime);


                        // Since jsondata clears the list first, a retry does not duplicate rows.
                        rowdata.add(map);
                    }
                }
                tit.setText(title);
                // The application context only serves the inflater and preferences; the row click
                // uses getActivity to start RouteResult.
                list.setAdapter(new ListData(getActivity()
                        .getApplicationContext(), rowdata));
                p1.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any exception while parsing lands here, including one from a single bad row, and
                // replaces the list with an error dialog.
                System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::"+e.getMessage());

                // Building the dialog needs the host activity; failures here are swallowed and the
                // spinner stays visible.
                try {
                    AlertDialog errorDialog = new AlertDialog.Builder(
                            getActivity())
                            .setTitle("Server Error Catched")
                            .setMessage(
                                    "Server is not responding. Please try again later.")
                            .setIcon(R.drawable.ic_notify)
                            .setNegativeButton("Cancel", new ParseErrorExitListener())
                            .setPositiveButton("Retry", new ParseErrorRetryListener())
                            .create();

                    errorDialog.show();
                    p1.setVisibility(View.GONE);
                } catch (Exception ex) {

                }
            }
        }

        /**
         * Same buttons as the server error dialog: Retry runs networkconn again, Cancel finishes
         * the host activity.
         */
        class ParseErrorRetryListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                networkconn();

            }
        }

        class ParseErrorExitListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();

            }
        }
    }




}
