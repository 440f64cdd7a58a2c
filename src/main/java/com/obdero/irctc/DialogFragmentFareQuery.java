/*
 * Shows the fare of the train stored for the seat query, for whichever class is picked in a
 * spinner. Each selection maps the picked entry to a class code and calls showFare. showFare reads
 * the stored train and stations from the shared prefs, fetches the find-trains reply on a
 * background thread, finds that train by number, and passes its class flags and fare list to
 * fareOf. fareOf turns the class into a position in the fare list, and the result text lands in
 * the fare view on the main thread.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import videomaker.livetrainstatus.R;

/**
 * Fare of the seat query's train: pick one of its classes and the dialog shows that class's fare
 * between the stored stations, from the same find-trains service that Trainresult reads.
 */
public class DialogFragmentFareQuery extends DialogFragment {
    /**
     * The reply's "classes" flags run 1A 2A 3A CC FC SL 2S 3E (class_arrayValues order), while its
     * "fares" list only the offered classes, in this order of those flags: 1A 2A 3A 3E CC FC SL 2S.
     */
    static final int[] FARE_ORDER = {0, 1, 2, 7, 3, 4, 5, 6};
    /**
     * Written only on the main thread, by showFare and by onPostExecute.
     */
    TextView fare;

    public static DialogFragmentFareQuery newInstance(Context context, ArrayList<String> names, ArrayList<String> values) {
        return withArguments(new DialogFragmentFareQuery(), names, values);
    }

    /**
     * Shared by both dialogs' newInstance. "names" fill the spinner, and "values" at the same
     * index give the class that is looked up, so the two lists must be the same length.
     */
    static <T extends DialogFragmentFareQuery> T withArguments(T fragment, ArrayList<String> names, ArrayList<String> values) {
        Bundle args = new Bundle();
        args.putStringArrayList("names", names);
        args.putStringArrayList("values", values);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> values = getArguments().getStringArrayList("values");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fare_query, null);
        fare = (TextView) view.findViewById(R.id.fare);
        Spinner classSpinner = (Spinner) view.findViewById(R.id.spinnerclass);
        classSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_other, R.id.textid,
                getArguments().getStringArrayList("names")));
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner also reports its first selection when it is laid out, so the first
                // class's fare loads as soon as the dialog shows.
                showFare(DialogFragmentSeatQuery.classCode(getActivity(), values.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle("Fare Enquiry")
                .setView(view)
                .setPositiveButton("OK", null)
                .create();
    }

    void showFare(String classCode) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
        final String trainNo = SeatQueryResult.trainNumber(prefs.getString("traincode", ""));
        final String url = "http://railapi.example/api/findtrains?fromStation=" + prefs.getString("srccode", "")
                + "&toStation=" + prefs.getString("dstcode", "");
        // If the code is not in class_arrayValues, this is -1, which fareOf never matches, so the
        // answer is "Fare not available".
        final int classIndex = Arrays.asList(getResources().getStringArray(R.array.class_arrayValues)).indexOf(classCode);
        fare.setText("Loading fare...");
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Any failure lands in the catch and falls through to "Fare not available".
                    // That covers the network, a null reply, a malformed reply or a missing field.
                    // If no train in the reply has the stored number, the result is the same.
                    JSONArray trains = new JSONObject(new HttpHandler().makeServiceCall(url)).getJSONArray("trainData");
                    for (int i = 0; i < trains.length(); i++) {
                        JSONObject train = trains.getJSONObject(i);
                        if (train.getString("trainNumber").equals(trainNo)) {
                            return fareOf(train.getString("classes"), train.getJSONArray("fares"), classIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "Fare not available";
            }

            @Override
            protected void onPostExecute(String result) {
                fare.setText(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Walks the flags in fare-list order, counting the offered classes before the wanted one, and
     * that count is the wanted class's index into fares. Example: classes "01100101" with SL
     * (index 5). The walk meets 1A (no), 2A (yes, 1), 3A (yes, 2), 3E (yes, 3), CC (no), FC (no),
     * then SL, which is offered, so the result is fares[3]. A classes string shorter than eight
     * characters throws, and so does a fare list shorter than the count.
     */
    static String fareOf(String classes, JSONArray fares, int classIndex) throws Exception {
        int fareNo = 0;
        for (int flag : FARE_ORDER) {
            boolean offered = classes.charAt(flag) == '1';
            if (flag == classIndex) {
                return offered ? "Fare: Rs. " + fares.getString(fareNo) : "This class is not offered on this train";
            }
            if (offered) {
                fareNo++;
            }
        }
        return "Fare not available";
    }
}
