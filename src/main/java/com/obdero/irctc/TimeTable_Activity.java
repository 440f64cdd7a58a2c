/*
 * Search screen for timetables. onCreate fills an auto-complete field with train names read from
 * the local database. submit accepts only text that exactly matches one of those names. It then
 * stores the choice in preferences under "src5" and "traincode" and sets fb_tt_show. Finally it
 * opens TimeTable, which reads "traincode" and may show an ad because of the flag. The lifecycle
 * overrides keep isActivityVisible true from onStart/onResume until onPause/onStop.
 */
package com.obdero.irctc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdero.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

import videomaker.livetrainstatus.R;

public class TimeTable_Activity extends AppCompatActivity {

    AutoCompleteTextView trainname;
    TextView text_head;
    /**
     * Names loaded from the database; both the dropdown source and the list submit checks against.
     */
    List<String> trains = new ArrayList<>();
    ImageView back1;
    SharedPreferences prefs;

    protected static final String TAG = "TimeTable_Activity";
    boolean isActivityVisible;
    /**
     * Static so TimeTable can read it and clear it after its ad is dismissed.
     */
    public static boolean fb_tt_show;

    @Override
    protected void onDestroy() {
        isActivityVisible = false;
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
        setContentView(R.layout.searchtrainshedule);

        prefs = getSharedPreferences("com.obdero.irctc", MODE_PRIVATE);

        trainname = (AutoCompleteTextView) findViewById(R.id.trainname);
        back1 = (ImageView) findViewById(R.id.back1);
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_head = (TextView) findViewById(R.id.text_head);
        text_head.setText("Time Table");
        // Refills the field with the last submitted selection, or leaves it empty on first use.
        trainname.setText(prefs.getString("src5",""));
        trainname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // a touch on the right compound drawable clears the field
                    if (event.getX() >= (trainname.getWidth() - trainname.getCompoundDrawables()[2].getBounds().width())) {
                        trainname.getText().clear();
                        // Returning true consumes the touch, so clearing does not also move the
                        // cursor or open suggestions.
                        return true;
                    }
                }
                return false;
            }
        });

        // Any failure here leaves the dropdown without an adapter and trains possibly partial;
        // submit accepts only entries in trains.
        DataAdapter mDbHelper2 = new DataAdapter(this);
        try {
            mDbHelper2.createDatabase();
            mDbHelper2.open();
            Cursor names2 = mDbHelper2.getTrainname();
            if (names2 != null) {
                // The do-while reads the current row before moving, so the cursor must arrive
                // positioned on its first row; column 4 supplies each name.
                do {
                    trains.add(names2.getString(4));
                    System.out.println("get station:::::::::::::::" + names2.getString(4));

                } while (names2.moveToNext());
                names2.close();
            }
            mDbHelper2.close();
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
                    (this, android.R.layout.simple_dropdown_item_1line, trains);
            // Suggestions appear after a single typed character.
            trainname.setThreshold(1);
            trainname.setAdapter(adapter2);
        } catch (Exception e) {
            mDbHelper2.close();
        }
    }

    /**
     * Returns true only when the text parses as an int: "12963" gives true, while "12a", "" or a
     * value beyond the int range gives false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    public void submit(View v) {

        // Matching is exact and case-sensitive after trimming, so partially typed text is
        // rejected.
        if(trains.indexOf(trainname.getText().toString().trim()) == -1)
        {
            Toast.makeText(this, "Please select a train from the list", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the checks below, so the flag stays set even if the length check then refuses
        // to start TimeTable.
        fb_tt_show = true;

        Intent next = new Intent(TimeTable_Activity.this, TimeTable.class);
        // commit writes synchronously, so the value is stored before TimeTable reads "traincode".
        // "src5" is only used to refill this field.
        prefs.edit().putString("src5",trainname.getText().toString().trim()).commit();
        prefs.edit().putString("traincode",trainname.getText().toString().trim()).commit();
        // The text already matches a list entry here, so this only blocks entries of one character
        // or less.
        if (trainname.getText().toString().length() <= 1) {
            Toast.makeText(TimeTable_Activity.this, "Train Name / No. field must not be empty", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(next);

        }

    }
}
