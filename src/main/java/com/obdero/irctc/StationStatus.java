/*
 * Lets the user pick a station name, with autocomplete suggestions read from a bundled JSON asset,
 * and launches StationStatusResult with that name. onCreate restores the last entry from shared
 * preferences under src4, installs a tap-to-clear touch handler and fills the suggestion adapter.
 * submit checks the entry, sets the static fb_station_show flag, which the result screen reads to
 * decide whether to load an ad, and saves the text for next time.
 */
package com.obdero.irctc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import videomaker.livetrainstatus.R;

public class StationStatus extends AppCompatActivity {
    ImageView back13;
    AutoCompleteTextView src;
    List<String> station = new ArrayList<>();
    boolean isActivityVisible;
    SharedPreferences prefs;
    /**
     * Shared with StationStatusResult: set true on every submit and cleared by that screen when
     * its ad is dismissed.
     */
    public static boolean fb_station_show;
    @Override
    protected void onDestroy() {
        isActivityVisible = false;
        super.onDestroy();
    }
    @Override
    protected void onResume() {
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
        setContentView(R.layout.stationstatus);
        back13=(ImageView)findViewById(R.id.back13);
        back13.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StationStatus.this.onBackPressed();
            }
        });


        prefs = getSharedPreferences("com.obdero.irctc",
                MODE_PRIVATE);


        src = (AutoCompleteTextView) findViewById(R.id.livestatus);
        // Pre-fills the last text saved by submit, or an empty field on first use.
        src.setText(prefs.getString("src4", ""));

        // A touch on the right-hand drawable clears the field
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. With a 600-pixel
                    // field and a 48-pixel icon, any press at x of 552 or more clears the text.
                    // Returning true consumes that press so it is not also handled as an ordinary
                    // touch in the field.
                    int drawableWidth = src.getCompoundDrawables()[2].getBounds().width();
                    if(!(event.getX() < (src.getWidth() - drawableWidth))) {
                        src.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        try {
            // The asset is read whole into one buffer sized by available() and then decoded as
            // UTF-8.
            InputStream is = getAssets().open("station_list.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            String json = new String(buffer, "UTF-8");
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++)
                {
                    // The asset is read as a flat JSON array; each entry becomes a suggestion
                    // string, in file order.
                    station.add(arr.getString(i));

                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, station);
                // number of characters the user has to type before the drop-down shows
                src.setThreshold(1);
                src.setAdapter(adapter);
            } catch (Exception s) {
                s.printStackTrace();

            }
        } catch (
                Exception e)

        {
            // If the asset cannot be read or parsed, the stack trace is printed and the field
            // works without suggestions.
            e.printStackTrace();
        }
    }



    public void submit(View v) {

        try {
            // Set before validation, so even a rejected entry marks the next result screen to load
            // its ad.
            fb_station_show=true;
            Intent i = new Intent(this, StationStatusResult.class);
            // The length test uses the untrimmed text: "A" is rejected, but " A" passes and is
            // sent as "A".
            if(src.getText().toString().length()<2)
            {
                Toast.makeText(StationStatus.this, "Station field must not be empty",
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                i.putExtra("src", src.getText().toString().trim());
                startActivity(i);
            }
        } catch (Exception e) {
        }
        // Runs on both branches and stores the untrimmed text. commit writes synchronously before
        // returning.
        prefs.edit()
                .putString("src4", src.getText().toString())
                .commit();
        }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
