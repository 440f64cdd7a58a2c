/*
 * Lets the user pick a train from a list read from the bundled database, then opens
 * CoachLocatorDetails for it. onCreate loads column 4 of getTrainname into trains, which backs
 * both the autocomplete dropdown and the check in submit_coach_no. On submit, the text after the
 * last hyphen is sent as coach_no and the whole entry as coach_name. The static fb_coach_show flag
 * is raised for the next screen, and the entry is saved so it can be restored next time.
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
import android.widget.Toast;

import com.obdero.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

import videomaker.livetrainstatus.R;

public class CoachLocator extends AppCompatActivity {

    AutoCompleteTextView src;

    SharedPreferences prefs;
    ImageView back16;
    /**
     * Read by CoachLocatorDetails.onCreate to decide whether to load an interstitial, and cleared
     * there only when that ad is dismissed.
     */
    public static boolean fb_coach_show;

    List<String>trains=new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_locator);

        back16 = (ImageView) findViewById(R.id.back16);
        back16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });


        prefs = this.getSharedPreferences(
                "com.obdero.irctc", Context.MODE_PRIVATE);

        /** Getting a reference to the AutoCompleteTextView in the layout **/

        src = (AutoCompleteTextView) findViewById(R.id.coach_no);
        // Restores the last entry saved under "src_coach" by submit_coach_no.
        src.setText(prefs.getString("src_coach", ""));

        src.setOnTouchListener(new View.OnTouchListener() { //touch listener for right drawable
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, so only a press
                    // on it clears the text. With a 600 px wide field and a 48 px icon, presses at
                    // x of 552 or more clear it. The field needs a right drawable set, since that
                    // array slot is null without one.
                    if (event.getX() >= (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width())) {
                        src.getText().clear();  // Remove text from autocomplete textview
                        return true;
                    }
                }
                return false;
            }
        });

        // If anything here throws, trains may be empty or partial. submit_coach_no then rejects
        // every entry missing from it.
        DataAdapter mDbHelper = new DataAdapter(this);
        try
        {
            /** Defining the ArrayAdapter to set items to AutoCompleteTextView */

            mDbHelper.createDatabase();
            mDbHelper.open();

            Cursor cursor = mDbHelper.getTrainname();

            if (cursor != null) {
                do {
                    trains.add(cursor.getString(4));
                } while (cursor.moveToNext());
                cursor.close();
            }

            mDbHelper.close();


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line,trains);

            // A threshold of 1 shows suggestions after the first typed character.
            src.setThreshold(1);//will start working from first character
            src.setAdapter( adapter); //setting the adapter data into the AutoCompleteTextView

        }

        catch (Exception e)
        {
            mDbHelper.close();
        }

    }


    public void submit_coach_no(View view){

        // Only an exact match with a list entry, after trimming, is accepted, so free text never
        // reaches the next screen.
        if(trains.indexOf(src.getText().toString().trim()) == -1){
            Toast.makeText(CoachLocator.this, "Please select a train from the list", Toast.LENGTH_SHORT).show();

            return;
        }

		String coach_value = src.getText().toString().trim();

        System.out.println("Coach Name::: " + coach_value);

		if (coach_value.length() >= 5)
        {
            fb_coach_show = true;
            // Takes the text after the last hyphen, so "NAME-12345" yields "12345". With no
            // hyphen, lastIndexOf gives -1, start becomes 0 and the whole string is kept.
            String coach_number = coach_value.substring(coach_value.lastIndexOf("-")+1, coach_value.length());

            Intent coach_locator_details = new Intent(CoachLocator.this, CoachLocatorDetails.class);
			coach_locator_details.putExtra("coach_no", coach_number.trim());
			coach_locator_details.putExtra("coach_name", coach_value.trim());
			startActivity(coach_locator_details);
        }
		else {
			Toast.makeText(CoachLocator.this, "Please select a Train from the List", Toast.LENGTH_SHORT).show();
		}

        // Reached only for entries that passed the list check, because that check returns early.
        // commit writes synchronously.
        prefs.edit().putString("src_coach",src.getText().toString()).commit();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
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

    @Override
    public void onBackPressed() {

        super.onBackPressed();

	}
}
