/*
 * Shows a screen where the user picks a train name from an autocomplete list and opens
 * LiveStatusResult for it. onCreate restores the last entry from shared preferences key "src5",
 * wires the back icon and tap-to-clear, and loads column 4 of every row from getTrainname into
 * trains. submit accepts only text that exactly matches a list entry, launches the result screen
 * with the text as the "src" extra, and saves the text. The lifecycle callbacks toggle
 * isActivityVisible.
 */
package com.obdero.irctc;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdero.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

import videomaker.livetrainstatus.R;

public class LiveStatus extends AppCompatActivity {
    @Override
    protected void onDestroy() {
        // isActivityVisible is true only between onStart/onResume and the next onPause, onStop or onDestroy.
        isActivityVisible = false;
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        isActivityVisible = true;super.onResume();
    }

    @Override
    protected void onStart() {
        isActivityVisible = true;super.onStart();
    }

    @Override
    protected void onStop() {
        isActivityVisible = false;super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }
    SharedPreferences prefs;
    protected static final String TAG = PnrStatus.class.getSimpleName();
    boolean isActivityVisible;
    List<String> trains = new ArrayList<String>();
    AutoCompleteTextView src;
    ImageView back4;
    public static boolean fb_live_show = false;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatus);
        prefs = getSharedPreferences("com.obdero.irctc",
                Context.MODE_PRIVATE);

        src = (AutoCompleteTextView) findViewById(R.id.livestatus);
        back4=(ImageView)findViewById(R.id.back4);
        back4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        src.setText(prefs.getString("src5", ""));
        // Tapping the right-hand drawable clears the field
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A touch counts
                    // as a hit when x is at least the view width minus that drawable's width.
                    if (event.getX() >= (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width())) {
                        src.getText().clear();
                        return true;

                    }
                }
                // Returning false lets the view handle ordinary taps, such as placing the cursor.
                return false;

            }
        });
        DataAdapter mDbHelper5 = new DataAdapter(this);
        try {
            mDbHelper5.createDatabase();
            mDbHelper5.open();
            Cursor cursor = mDbHelper5.getTrainname();

             if (cursor != null) {

                // The do-while reads the row the cursor is on before the first moveToNext.
                do {
                    trains.add(cursor.getString(4));
                    System.out.println("get station:::::::::::::::"+cursor.getString(4));
                } while (cursor.moveToNext());
                cursor.close();
            }
            mDbHelper5.close();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, trains);
            // A threshold of 1 shows suggestions after one typed character.
            src.setThreshold(1);
            src.setAdapter(adapter);


        } catch (Exception e){
            // If an exception occurs, trains may be empty or only partly filled, and no adapter is
            // set. With an empty list, submit rejects every entry.
            mDbHelper5.close();
        }

    }

    public void submit(View v) {
        try{
            // The match is exact and case-sensitive after trimming. For example, "  X " matches
            // the entry "X", but "x" does not.
            if (trains.indexOf(src.getText().toString().trim()) == -1){
                Toast.makeText(this, "Please select a train from the list", Toast.LENGTH_SHORT).show();
                return;
            }
            // Static, so it remains true for later instances once any valid train is submitted,
            // even if the length check below then blocks the launch.
            fb_live_show = true;

            Intent myintend = new Intent(this, LiveStatusResult.class);

            // The check uses the untrimmed text. Text shorter than 2 characters shows a toast and
            // does not launch the result screen.
            if (src.getText().toString().length() <2) {

                Toast.makeText(this,
                        "Station field must not be empty", Toast.LENGTH_SHORT).show();

            } else {
                myintend.putExtra("src",src.getText().toString());

                startActivity(myintend);



            }

            // Saved on both branches, and restored into the field by the next onCreate.
            prefs.edit().putString("src5", src.getText().toString()).commit();
        }catch (Exception e){

        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
