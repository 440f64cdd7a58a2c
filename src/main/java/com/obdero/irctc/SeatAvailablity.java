/*
 * Collects source, destination, class and an optional date, then opens FindTrainresult. onCreate
 * prefills the stations from the "src1"/"dst1" preferences and loads the station names from an
 * asset JSON array for autocomplete. It also sets the chosen date to today. The date dialog in
 * onClick updates mDay, mMonth and mYear. submit() accepts only stations that exactly match the
 * loaded list and puts the date in extras and preferences. It stores the class code under
 * "classopt" and saves the stations for next time.
 */
package com.obdero.irctc;

import android.app.DatePickerDialog;
import android.content.Context;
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

public class SeatAvailablity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Station names from the asset; submit accepts input only when it equals one of these entries.
	 */
	List<String> station = new ArrayList<String>();
	SharedPreferences prefs;
	AutoCompleteTextView src, dst;
	/**
	 * Start as today's date; mMonth is zero-based as in Calendar and is shifted by one wherever it
	 * is stored or shown.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Static, so it outlives this screen instance; set to true by a submit that passes the station
	 * checks.
	 */
	static public boolean fb_seat_show = false;
	AutoCompleteTextView datepick;
	Spinner spn_class;
	ImageView back12;
	TextView header;
	/**
	 * Class codes parallel to the display names in the spinner, offset by one for the hint entry.
	 */
	String cls[];
	/**
	 * True from onStart or onResume until onPause or onStop.
	 */
	boolean adVisible;
	@Override
    protected void onDestroy()
    {
		adVisible = false;
        super.onDestroy();
    }
    @Override
    public void onResume()
    {
    	adVisible = true;
        super.onResume();
    }
    @Override
    protected void onStart()
    {
        adVisible = true;
        super.onStart();
    }
    @Override
    protected void onStop()
    {
        adVisible = false;
        super.onStop();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        adVisible = false;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtarinwitnclass_new);
			    
	    back12=(ImageView)findViewById(R.id.back12);
	    back12.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			    onBackPressed();
			}
		});
	    
	    header=(TextView)findViewById(R.id.header);
	    header.setText("Seat Availablity");
		prefs = this.getSharedPreferences("com.obdero.irctc",Context.MODE_PRIVATE);
		cls = getResources().getStringArray(R.array.class_arrayValues);
		String strclassc[] = getResources().getStringArray(R.array.class_arrays);
		List<String> categories = new ArrayList<String>();
		// Position 0 is a hint that the adapter greys out and disables; eight display names
		// follow, so class_arrays needs at least eight entries or onCreate throws.
		categories.add("Select Class");
		categories.add(strclassc[0]);
		categories.add(strclassc[1]);
		categories.add(strclassc[2]);
		categories.add(strclassc[3]);
		categories.add(strclassc[4]);
		categories.add(strclassc[5]);
		categories.add(strclassc[6]);
		categories.add(strclassc[7]);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_row_other,R.id.textid,categories){
	        @Override
	        public View getDropDownView(int position, View convertView,ViewGroup parent) {
	            View view = super.getDropDownView(position, convertView, parent);
	            TextView tv = (TextView) view.findViewById(R.id.textid);
	            if(position == 0) {
	                // Set the hint text color gray
	                tv.setTextColor(Color.GRAY);
	            }
	            else {
	                tv.setTextColor(Color.BLACK);
	            }
	            return view;
	        }
	 
	        @Override
	        public boolean isEnabled(int position) {
	            if(position == 0) {
	                return false;
	            }
	            else {
	                return true;
	            }
	        }
	    };
		spn_class = (Spinner) findViewById(R.id.spinnerclass);
		spn_class.setAdapter(dataAdapter);
			
		src = (AutoCompleteTextView)findViewById(R.id.src);
		src.setText(prefs.getString("src1",""));
		src.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// clear the field when the trailing drawable is touched
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
				// A touch counts as hitting the right-hand drawable when it lands within the
				// drawable's width of the right edge: width 400 and drawable 48 clear the field
				// for x from 352.
				if (event.getX() < (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width()))
				{
				return false;
				}
				src.getText().clear();
				return true;
				}
				return false;
			}
		});
		dst = (AutoCompleteTextView)findViewById(R.id.dst);
		dst.setText(prefs.getString("dst1",""));
		dst.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// clear the field when the trailing drawable is touched
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
				if (event.getX() < (dst.getWidth() - dst.getCompoundDrawables()[2].getBounds().width()))
				{
				return false;
				}
				dst.getText().clear();
				return true;
				}
				return false;
			}
		});
	
		datepick = (AutoCompleteTextView) findViewById(R.id.date);
		datepick.setOnClickListener(this);
		prefs = this.getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
		try 
		{
			// The whole asset is read into one buffer sized by available() and parsed as a JSON
			// array of strings. On any failure the station list stays empty with no adapter set,
			// so submit then rejects every station.
			InputStream is = getAssets().open("array_station.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length(); i++)
            {
            	station.add(array.getString(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,station);
        	// One typed character is enough to show suggestions; both fields share one adapter
        	// over the same list.
        	src.setThreshold(1);
    	    src.setAdapter(adapter);
    	    dst.setThreshold(1);
    		dst.setAdapter(adapter);
		}catch (Exception e) {}
				
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	public void submit(View v)
	{
		try
		{
			// Lookup uses trimmed text, but the extras and saved preferences below take the
			// untrimmed text.
			int srcflag = station.indexOf(src.getText().toString().trim());
			int dstflag = station.indexOf(dst.getText().toString().trim());
			if(srcflag == -1)
				Toast.makeText(this, "Please select a source from the list", Toast.LENGTH_SHORT).show();
			else if(dstflag == -1)
				Toast.makeText(this, "Please select a destination from the list", Toast.LENGTH_SHORT).show();
			else
			{
				fb_seat_show = true;
				Intent i = new Intent(this, FindTrainresult.class);
				if(src.getText().toString().length() < 2 || dst.getText().toString().length() < 2)
					Toast.makeText(this, "Source or destination field must not be empty", Toast.LENGTH_SHORT).show();
				else
				{
					// The hint entry counts as no choice, so the submission stops here with a
					// toast.
					if (spn_class.getSelectedItem().toString().equals("Select Class")) 
						Toast.makeText(this, "Please select a Class", Toast.LENGTH_SHORT).show();
					else
					{
						i.putExtra("src", src.getText().toString());
						i.putExtra("dst", dst.getText().toString());
						
						// A blank date field sends "ZZ" for day and month and no year; otherwise
						// the month goes out one-based, e.g. index 2 is sent as "3".
						if(datepick.getText().toString().trim().length() > 0)
						{
							i.putExtra("day", String.valueOf(mDay));
							i.putExtra("month", String.valueOf(mMonth+1));
							i.putExtra("year", String.valueOf(mYear));
						}
						else
						{
							i.putExtra("day", "ZZ");
							i.putExtra("month", "ZZ");
						}
						// Stored whether or not a date was picked, so without a pick these hold
						// today's date from onCreate.
						prefs.edit().putString("day", String.valueOf(mDay)).commit();
				    	prefs.edit().putString("month", String.valueOf(mMonth+1)).commit();
				    	prefs.edit().putString("year", String.valueOf(mYear)).commit();
						
						if(spn_class.getSelectedItem().toString().equalsIgnoreCase("Select Class"))
							prefs.edit().putString("classopt","ZZ").commit();
						else
							prefs.edit().putString("classopt", cls[spn_class.getSelectedItemPosition()-1]).commit();
						
						System.out.println("mDay:::::::::::::::"+mDay);
				    	System.out.println("mMonth:::::::::::::::"+mMonth);
				    	System.out.println("destination:::::::::::::::"+dst.getText().toString());
						startActivity(i);
						
						// Saved after the next screen starts; onCreate reads these keys to prefill
						// the fields.
						prefs.edit().putString("src1", src.getText().toString()).commit();
						prefs.edit().putString("dst1", dst.getText().toString()).commit();
					}
				}
			}
		}
		catch (Exception e) {}
	}

	@Override
	public void onClick(View v) 
	{
    	// Opens at the last chosen or default date; the minimum of now minus one second disables
    	// past days but keeps today selectable.
    	DatePickerDialog dialog = new DatePickerDialog(SeatAvailablity.this,
                new DatePickerDialog.OnDateSetListener() 
		        {
            		@Override
            		public void onDateSet(DatePicker view, int year,
                    	int monthOfYear, int dayOfMonth) 
            		{
            			view.setMinDate(System.currentTimeMillis() - 1000);	
            			mDay = dayOfMonth;
            			mMonth = monthOfYear;
            			mYear = year;  
            			// Shown as day-month-year with the month one-based: day 5 and monthOfYear
            			// 2 show "5-3-" followed by the year.
            			datepick.setText(dayOfMonth + "-"
                		+ (monthOfYear + 1) + "-" + year);
            		}
                }, mYear, mMonth, mDay);
        dialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
        dialog.show();
	}
	
	@Override
	public void onBackPressed() 
	{	
		super.onBackPressed();
	}
}
