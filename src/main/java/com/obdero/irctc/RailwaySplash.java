/*
 * Shows a full-screen splash with no title bar, then a background thread opens SelectionTab and
 * finishes this screen. A back press sets isBackPressed, which the thread checks first, so a back
 * press that lands before the thread runs ends here without opening the next screen.
 */
package com.obdero.irctc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import videomaker.livetrainstatus.R;

public class RailwaySplash extends Activity
{
	public static final String SHARED_PREFS_NAME = "technoydetails";
	private SharedPreferences sharedPref;
	/**
	 * Written by onKeyDown on the UI thread and read by the timer thread.
	 */
	private boolean isBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.drawable.splash);
        setContentView(R.layout.splash);
        sharedPref = getSharedPreferences(SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
        Thread timer = new Thread()
        {
            public void run()
            {
                try
                {
                    if(!isBackPressed)
                    {
                    startActivity(new Intent(getApplicationContext(), SelectionTab.class));
                    }
                    // Called whether or not SelectionTab was started, so the splash never stays on
                    // the back stack.
                    finish();
                }
                catch (Throwable t)
                {
                    // finish() also runs when startActivity throws, before the error is rethrown.
                    finish();
                    throw t;
                }
            }
        };
        timer.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            isBackPressed = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
