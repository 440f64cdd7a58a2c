/*
 * Asks for a class and a quota for the train row whose train, stations and date are already stored
 * in the shared prefs. On Check, the choices are written to the same prefs and SeatQueryResult is
 * started to read them. When the arguments carry no "classes" list, the class spinner is hidden
 * and the class already stored as "classopt" is kept.
 */
package com.obdero.irctc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import videomaker.livetrainstatus.R;

/**
 * Seat query of a train row: pick one of the train's classes and a quota, then SeatQueryResult
 * shows the seats. The row has already stored the train, stations and date in the prefs.
 */
public class DialogFragmentSeatQuery extends DialogFragment {
    /**
     * QUOTA_NAMES and QUOTA_CODES run in parallel: the spinner shows the names, and the picked
     * position selects the code. For example, position 1 ("Tatkal") gives "TQ".
     */
    static final String[] QUOTA_NAMES = {"General", "Tatkal", "Premium Tatkal", "Ladies", "Senior Citizen"};
    static final String[] QUOTA_CODES = {"GN", "TQ", "PT", "LD", "SS"};

    public static DialogFragmentSeatQuery newInstance(Context context, ArrayList<String> classes) {
        DialogFragmentSeatQuery fragment = new DialogFragmentSeatQuery();
        Bundle args = new Bundle();
        args.putStringArrayList("classes", classes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The class code (class_arrayValues) of a class name (class_arrays); a code stays as it is.
     */
    static String classCode(Context context, String name) {
        // class_arrays and class_arrayValues must list the same classes in the same order. This
        // lookup matches the exact text only, so a value that is already a code, or any unknown
        // text, is returned unchanged.
        int i = Arrays.asList(context.getResources().getStringArray(R.array.class_arrays)).indexOf(name);
        return i < 0 ? name : context.getResources().getStringArray(R.array.class_arrayValues)[i];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a class list (DialogFragmentSeatQueryWithClass) the class chosen in the form stays.
        final ArrayList<String> classes = getArguments().getStringArrayList("classes");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_seat_query, null);
        final Spinner classSpinner = (Spinner) view.findViewById(R.id.spinnerclass);
        final Spinner quotaSpinner = (Spinner) view.findViewById(R.id.quota);
        // Null when the Bundle lacks "classes", as with the empty Bundle from
        // DialogFragmentSeatQueryWithClass.
        if (classes == null) {
            classSpinner.setVisibility(View.GONE);
        } else {
            classSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_other, R.id.textid, classes));
        }
        quotaSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_other, R.id.textid, QUOTA_NAMES));
        return new AlertDialog.Builder(getActivity())
                .setTitle("Seat Availability")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Check", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getActivity().getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
                        if (classes != null) {
                            // Each commit writes to storage before returning, so both values are
                            // stored before SeatQueryResult starts and reads them.
                            prefs.edit().putString("classopt", classCode(getActivity(), classSpinner.getSelectedItem().toString())).commit();
                        }
                        // The key is stored as "quata", and any reader must use that same
                        // spelling.
                        prefs.edit().putString("quata", QUOTA_CODES[quotaSpinner.getSelectedItemPosition()]).commit();
                        startActivity(new Intent(getActivity(), SeatQueryResult.class));
                    }
                }).create();
    }
}
