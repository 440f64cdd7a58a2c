/*
 * Runs a train search form: the user picks source and destination stations, a travel class and an
 * optional journey date, then starts a result screen with those choices. onCreate builds a class
 * spinner with an unselectable placeholder, restores the last submitted stations from shared
 * preferences, and loads station names from a JSON asset into one autocomplete adapter that both
 * station fields share. onClick opens a date picker that writes mDay, mMonth and mYear. submit
 * reads those fields, checks the inputs, passes them as extras to the screen named by
 * resultScreen(), and saves the date, class code and stations back to preferences. The lifecycle
 * callbacks only toggle isActivityVisible.
 */
package com.obdero.irctc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import videomaker.livetrainstatus.R;

public class FindTrain extends AppCompatActivity implements View.OnClickListener {
    Spinner spn_class;
    AutoCompleteTextView src, dst;
    AutoCompleteTextView datepick;
    /**
     * Codes parallel to the class_arrays labels; spinner position p maps to classValues[p - 1]
     * because of the placeholder at position 0.
     */
    String[] classValues;
    /**
     * Month is zero-based as in Calendar; the value shown to the user and sent on adds one.
     */
    private int mYear, mMonth, mDay;
    /**
     * Filled from the asset in onCreate and used both as adapter data and as the exact-match list
     * that submit checks against; if loading fails it may stay empty, and then every submit is
     * rejected.
     */
    List<String> station = new ArrayList<String>();
    SharedPreferences prefs;
    TextView header;
    ImageView back12;
    /**
     * True from onStart/onResume until onPause, onStop or onDestroy.
     */
    boolean isActivityVisible;
    /**
     * Static, so it outlives this screen; submit sets it once both station checks pass, before the
     * class check runs.
     */
    public static boolean fb_findt_show=false;

    @Override
    protected void onDestroy() {
        isActivityVisible=false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        isActivityVisible = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isActivityVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActivityVisible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtarinwitnclass_new);
        back12 = (ImageView) findViewById(R.id.back12);
        back12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        header = (TextView) findViewById(R.id.header);
        header.setText("Search Trains");
        // Same preference file the result adapter writes to, so keys such as day, month and year
        // are shared across screens.
        prefs = getSharedPreferences("com.obdero.irctc", MODE_PRIVATE);
        classValues = getResources().getStringArray(R.array.class_arrayValues);
        String[] classArray = getResources().getStringArray(R.array.class_arrays);
        List<String> classlist = new ArrayList<String>();
        // The placeholder takes position 0 and shifts every class by one; class_arrays must hold
        // at least eight entries or the indexing below throws.
        classlist.add("Select Class");
        classlist.add(classArray[0]);
        classlist.add(classArray[1]);
        classlist.add(classArray[2]);
        classlist.add(classArray[3]);
        classlist.add(classArray[4]);
        classlist.add(classArray[5]);
        classlist.add(classArray[6]);
        classlist.add(classArray[7]);
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(FindTrain.this,
                R.layout.spinner_row_other, R.id.textid, classlist) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.textid);
                // Only the dropdown rows are coloured; the placeholder appears grey to mark it as
                // a hint.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 stops the user from picking the placeholder from the list,
                // though it stays the initial selection.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        this.spn_class = (Spinner) findViewById(R.id.spinnerclass);
        spn_class.setAdapter(classAdapter);

        src = (AutoCompleteTextView) findViewById(R.id.src);
        // Restores the source saved by the last successful submit, or an empty field the first
        // time.
        src.setText(prefs.getString("src1", ""));
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 is the right-hand compound drawable, so a press whose x falls within
                    // that icon's width from the right edge clears the field and consumes the
                    // event; e.g. width 600 and a 48-pixel icon: x 560 clears, x 500 passes
                    // through. The layout must give the field a right drawable.
                    if (motionEvent.getX() < ((src.getWidth() - src.getCompoundDrawables()[2]
                            .getBounds().width()))) {
                        return false;
                    } else {
                        src.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        dst = (AutoCompleteTextView) findViewById(R.id.dst);
        dst.setText(prefs.getString("dst1", ""));
        dst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (motionEvent.getX() < ((dst.getWidth() - dst.getCompoundDrawables()[2]
                            .getBounds().width()))) {
                        return false;
                    } else {
                        dst.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        datepick = (AutoCompleteTextView) findViewById(R.id.date);
        datepick.setOnClickListener(this);

        prefs = getSharedPreferences("com.obdero.irctc",
                MODE_PRIVATE);

        try {
            // Reads the whole asset in one buffer and expects a JSON array of strings; any error
            // is swallowed, leaving the fields without suggestions.
            InputStream is = getAssets().open("array_station.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                station.add(jsonArray.getString(i));
            }

            ArrayAdapter<String> stationsAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, station);
            // Threshold 1 shows suggestions after the first typed character; both fields share the
            // same adapter and list.
            src.setThreshold(1);
            src.setAdapter(stationsAdapter);
            dst.setThreshold(1);
            dst.setAdapter(stationsAdapter);
        } catch (Exception e) {
        }

        // Defaults to today, so preferences still receive a date when the user never opens the
        // picker.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is never read.
     */
    public void submit(View view) {
        try {
            String srcText=src.getText().toString().trim();
            // Match is exact after trimming, so a partial name typed without choosing a suggestion
            // gives -1 and is rejected.
            int srcIndex=station.indexOf(srcText);
            if(srcIndex==-1){Toast.makeText(FindTrain.this, "Please select a source from the list", Toast.LENGTH_SHORT).show(); return;};
            String dstText=dst.getText().toString().trim();
            int dstIndex=station.indexOf(dstText);
            if(dstIndex==-1){Toast.makeText(FindTrain.this, "Please select a destination from the list", Toast.LENGTH_SHORT).show(); return;};
            fb_findt_show=true;
            Intent intent = new Intent(FindTrain.this, resultScreen());
            if (src.getText().toString().length() < 2 || src.getText().toString().length() < 2) {
                Toast.makeText(FindTrain.this, "Source or destination field must not be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            if (spn_class.getSelectedItem().toString().equals("Select Class")) {
                Toast.makeText(FindTrain.this, "Please select a Class", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Extras carry the untrimmed text even though the checks above trimmed it.
                intent.putExtra("src", src.getText().toString());
                intent.putExtra("dst", dst.getText().toString());
                // A date is sent only if the date field holds text; e.g. picking day 5 of month
                // index 2 sends day "5" and month "3". With an empty field, day and month are "ZZ"
                // and no year extra is added.
                if (datepick.getText().toString().trim().length() > 0) {
                    intent.putExtra("day", mDay + "");
                    intent.putExtra("month", (mMonth + 1) + "");
                    intent.putExtra("year", (mYear) + "");
                } else {
                    intent.putExtra("day", "ZZ");
                    intent.putExtra("month", "ZZ");
                }

                // Unlike the extras, the stored date is written every time, falling back to
                // today's values.
                prefs.edit().putString("day", mDay + "").commit();
                prefs.edit().putString("month", (mMonth + 1) + "").commit();
                prefs.edit().putString("year", (mYear) + "").commit();
                if (spn_class.getSelectedItem().toString().equalsIgnoreCase("Select Class")) {
                    prefs.edit().putString("classopt", "ZZ").commit();
                } else {
                    // Skips the placeholder; e.g. the fourth row, position 3, stores
                    // classValues[2].
                    prefs.edit().putString("classopt",
                            classValues[spn_class.getSelectedItemPosition() - 1]).commit();
                }
                System.out.println("mDay:::::::::::::::" + mDay);
                System.out.println("mMonth:::::::::::::::" + mMonth);
                System.out.println("destination:::::::::::::::" + dst.getText().toString());
                startActivity(intent);

                // Stations are saved after the next screen is started; onCreate reads them back
                // from src1 and dst1.
                prefs.edit().putString("src1", src.getText().toString()).commit();
                prefs.edit().putString("dst1", dst.getText().toString()).commit();
            }
        }catch (Exception e){}
    }

    /**
     * The screen that submit opens; TrainFare opens Trainresult instead.
     */
    protected Class<?> resultScreen() {
        return FindTrainresult.class;
    }

    @Override
    public void onClick(View v) {

        // The dialog opens on the last chosen date, or today if none was picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        view.setMinDate(System.currentTimeMillis() - 1000);
                        // Keeps the zero-based month; the label adds one, so month index 2 and day
                        // 5 read "5-3-" followed by the year.
                        mDay = dayOfMonth;
                        mMonth = monthOfYear;
                        mYear = year;
                        datepick.setText(dayOfMonth + "-" + (monthOfYear + 1)
                                + "-" + year);

                    }
                }, mYear, mMonth, mDay);
        // Subtracting one second keeps today selectable while earlier days are blocked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
