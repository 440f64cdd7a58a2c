/*
 * Lets the user pick a train, from names loaded out of the local database into an auto-complete
 * field, and opens RouteResult for it. onCreate prefills the field with the last choice saved
 * under src5 and fills the suggestion list. submit accepts only text that exactly matches a list
 * entry, saves it under src5 and traincode in the shared preference file, and sets fb_route_show
 * so RouteResult requests an interstitial ad.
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
import android.widget.TextView;
import android.widget.Toast;

import com.obdero.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

import videomaker.livetrainstatus.R;

public class RouteSchedule extends AppCompatActivity
{
	ImageView back1;
	AutoCompleteTextView trainname;
	List<String> trains = new ArrayList<String>();
	SharedPreferences prefs;
	protected static final String TAG = "RouteSchedule";
	TextView   text_head;
	/**
	 * Set on each accepted submit; RouteResult clears it when its ad is dismissed.
	 */
	public static boolean fb_route_show = false;

	@Override
    protected void onDestroy() 
	{
        this.isActivityVisible = false;
        super.onDestroy();
    }
    @Override
    public void onResume() 
    {
        this.isActivityVisible = true;
        super.onResume();
    }
    @Override
    protected void onStart() {
        this.isActivityVisible = true;
        super.onStart();
    }
    @Override
    protected void onStop() 
    {
        this.isActivityVisible = false;
        super.onStop();
    }
    
	
	/**
	 * True from onStart or onResume until onPause, onStop or onDestroy.
	 */
	boolean isActivityVisible;
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		this.isActivityVisible = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);

		back1 = (ImageView) findViewById(R.id.back1);
		back1.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				 onBackPressed();
			}
		});
		
		text_head = (TextView) findViewById(R.id.text_head);
		text_head.setText("Route Check");
		
		prefs = this.getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
		 trainname = (AutoCompleteTextView) findViewById(R.id.trainname);
		 
		 String src5=prefs.getString("src5", "");
		 trainname.setText(src5);
		 
		 // tapping the right-hand drawable clears the field
		 trainname.setOnTouchListener(new View.OnTouchListener() 
		 {
	 	   	@Override
			 public boolean onTouch(View v, MotionEvent event) 
		   	{
	 	   		// Index 2 of getCompoundDrawables() is the right-hand drawable; with a 400 px
	 	   		// field and a 48 px icon, a press at x of 352 or more clears the text and consumes
	 	   		// the event.
	 	   		final int DRAWABLE_RIGHT = 2;
	 	   		if(event.getAction() == MotionEvent.ACTION_DOWN) 
	 	   		{
		            if(event.getX() >= (trainname.getWidth() - trainname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) 
		            {
		            	trainname.getText().clear();
		            	return true;
		            }
	            }
	 	   		return false;
		 	}		 
		});
		 
		DataAdapter db = new DataAdapter(this);
		 try{
		db.createDatabase();
		db.open();
		
		Cursor c1 = db.getTrainname();
		if (c1 != null) 
		{
			// The do-while reads the current row before moving, so the cursor must arrive on its
			// first row; column 4 gives the suggestion text.
			do {					
				trains.add(c1.getString(4));
				System.out.println("get station:::::::::::::::"+c1.getString(4));
				
			} while (c1.moveToNext());
			c1.close();
		}
		db.close();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(RouteSchedule.this, android.R.layout.simple_dropdown_item_1line, trains);
		
		// Suggestions appear from the first typed character.
		trainname.setThreshold(1);
		trainname.setAdapter(adapter);
		 }
		 catch(Exception e)
		 {
			// On a database error no adapter is attached, and submit checks against whatever names
			// were added before the failure.
			db.close();
		 }
		 
	}	
	
/**
 * True only when Integer.parseInt accepts s: "12963" gives true, while "12a", null and
 * "99999999999", beyond int range, give false.
 */
public static boolean isInteger(String s) 
{
    try 
    {
        Integer.parseInt(s);
    } catch(NumberFormatException e)
    {
        return false;
    } catch(NullPointerException e) 
    {
        return false;
    }
   
    return true;
}
	
	
public void submit(View view) 
{
	// An exact match after trimming is required, so text that only resembles an entry is refused.
	if(trains.indexOf(trainname.getText().toString().trim()) == -1)
	{
		Toast.makeText(RouteSchedule.this, "Please select a train from the list", Toast.LENGTH_SHORT).show();
		return;
	}
	
	fb_route_show = true;
	Intent intent = new Intent(RouteSchedule.this, RouteResult.class);
	// src5 refills this field next time; traincode is what RouteResult reads and splits on "-".
	prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
	prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
	
	if (trainname.getText().toString().length() > 1)
	{
		startActivity(intent);
	}
	else 
	{
		Toast.makeText(RouteSchedule.this, "Train Name / No. field must not be empty", Toast.LENGTH_SHORT).show();
	}
}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	

}
