/*
 * Collects a PNR number, restores the last one typed, and passes it to PnrStatusResult. submit
 * sets the static fb_pnr_show flag and requires more than one character before starting the result
 * screen. It saves the field text under the key pnr in either case. The lifecycle overrides keep
 * isActivityVisible true between onStart/onResume and onPause/onStop/onDestroy.
 */
package com.obdero.irctc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import videomaker.livetrainstatus.R;

public class PnrStatus extends AppCompatActivity {
    boolean isActivityVisible;
    AutoCompleteTextView pnr;
    SharedPreferences prefs;
    /**
     * Static, so it keeps its value across instances. submit sets it to true even when the input
     * is rejected.
     */
    public static boolean fb_pnr_show = false;
    protected static final String TAG = "PnrStatus";
    ImageView back5;
    private LinearLayout adView,nativeAdContainer;


    @Override
    protected void onDestroy() {
        isActivityVisible = false;
        super.onDestroy();
    }
    @Override
    public void onResume(){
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
        this.setContentView(R.layout.pnrstatus);
        prefs = this.getSharedPreferences(
                "com.obdero.irctc", Context.MODE_PRIVATE);

        pnr = (AutoCompleteTextView) findViewById(R.id.pnr);

        back5 = (ImageView) findViewById(R.id.back5);
        back5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pnr.setText(prefs.getString("pnr",""));
        pnr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                // A touch on the right-hand drawable clears the field
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same clear-zone rule as the train field: a touch-down at x of at least width
                    // minus the right drawable's width clears the text and consumes the event.
                    if(event.getX() < (pnr.getWidth()
                            - pnr.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
                            .width())) {
                        return false;
                    } else {
                        pnr.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

    }
    public void submit(View view){
        {

            PnrStatus.fb_pnr_show = true;
            Intent intent = new Intent(PnrStatus.this,PnrStatusResult.class);
            // A single character is rejected; two or more pass, with no check on digits.
            if(pnr.getText().toString().length()>1){
                intent.putExtra("pnr", pnr.getText().toString());
                startActivity(intent);
            }
            else
                Toast.makeText(PnrStatus.this, "PNR NO. field must not be empty",
                        Toast.LENGTH_SHORT).show();

            // commit runs after both branches, so even rejected text is restored on the next
            // visit.
            prefs.edit().putString("pnr", pnr.getText().toString()).commit();
        }

    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
