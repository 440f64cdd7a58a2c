/*
 * Adapts a list of per-train string maps into rows of a train search result list, with two
 * parallel lists holding each train's fares and seat class codes. getView inflates a row or reuses
 * a recycled one, then fills in the train name, times, station codes, green or red day and class
 * badges, fare rows, speed, distance, time and a pantry icon. Each row has three buttons. One
 * opens the live status screen and one opens the route screen. The third stores the train's fields
 * in shared preferences and shows a seat query dialog. The lists must share positions: row.get(i),
 * fares.get(i) and seatClasses.get(i) all describe the same train.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import videomaker.livetrainstatus.R;

public class TrainResultListData extends BaseAdapter {

	/**
	 * One map per train, read through the KEY_ constants; getCount returns its size, so it sets
	 * how many rows the list shows.
	 */
	List<HashMap<String, String>> row;
	List<Integer> imageIds;
	ImageView thumbImage;
	/**
	 * Static, so every adapter instance shares one inflater and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	Activity con;
	/**
	 * Indexed like row: fares.get(i) holds fares only for train i's classes marked green, and
	 * seatClasses.get(i) holds the class codes handed to the seat query dialog.
	 */
	ArrayList<ArrayList<String>> fares, seatClasses;
	/**
	 * The private preferences file "com.obdero.irctc"; the route and seat-availability clicks
	 * write the chosen train's fields here before opening the next screen.
	 */
	SharedPreferences prefs;
	FragmentManager fragmentManager;
	
	/**
	 * Keys into each row map; getView compares the values under the seven day keys and the eight
	 * class colour keys with "green", and the value under KEY_PANTRY with "1".
	 */
	static final String KEY_TRA = "travel";
	static final String KEY_SPEED = "speed";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_TIME = "time";
	static final String KEY_PANTRY = "pantry";
	static final String KEY_MONTH = "month";
	static final String KEY_DATE = "date";
	static final String KEY_DEP = "departure";
	static final String KEY_TRAIN_NAME = "stationname";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";
	static final String KEY_ARR = "arrivel";
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR = "Fri";
	static final String KEY_SUT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_3E_COLOR = "color_3e";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_TRAIN_CODE = "traincode";

	public TrainResultListData(Activity con, List<HashMap<String, String>> row,
			ArrayList<ArrayList<String>> fares,
			ArrayList<ArrayList<String>> seatClasses, FragmentManager fragmentManager) {
		super();
		try {
		this.row = row;
		this.seatClasses = seatClasses;
		this.con = con;
		this.fares = fares;
		this.fragmentManager = fragmentManager;
		// An exception here is printed and dropped, so the adapter is still built but the inflater
		// and prefs may be left unassigned.
		inflater = (LayoutInflater) this.con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = con.getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
		}	catch (Exception e) {
			e.printStackTrace();
		}	
		
	}

	@Override
	public int getCount() {
		return row.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map, so code that needs a train's data must
		// index row directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches only the pantry icon; every other view in the row is found again with findViewById on
	 * each getView call.
	 */
	public static class ViewHolder
		{
			
			public ImageView pantry;
		}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		// A fresh row is inflated with no parent and tagged with a new holder; a recycled
		// convertView already carries its holder, which is read back from the tag below.
		if (convertView == null)
        {
			try
			{
				vi = inflater.inflate(R.layout.trainresult_row_new, null);
			}
			catch (Exception e) {
				e.printStackTrace();
				return vi;
			}
			
           try{
        	   
    			holder = new ViewHolder
    					();
    			
				
			} catch (Exception e) {
				e.printStackTrace();
				return vi;
			}
			
           try {
        	   
        	   holder.pantry = (ImageView) vi.findViewById(R.id.pantry);
			vi.setTag(holder);
			
		} catch (Exception e) {
			e.printStackTrace();
			return vi;
		}
           
        } else
            vi = convertView;
		
		 holder = (ViewHolder) vi.getTag();
		
		LinearLayout dtsLayout = (LinearLayout) vi
				.findViewById(R.id.dts_ll);
		LinearLayout fareLayout = (LinearLayout) vi
				.findViewById(R.id.fare_ll);

		TextView trainname = (TextView) vi.findViewById(R.id.trainname);
		TextView mon = (TextView) vi.findViewById(R.id.mon);
		TextView tue = (TextView) vi.findViewById(R.id.tue);
		TextView wed = (TextView) vi.findViewById(R.id.wed);
		TextView thu = (TextView) vi.findViewById(R.id.thu);
		TextView fri = (TextView) vi.findViewById(R.id.fri);
		TextView sat = (TextView) vi.findViewById(R.id.sat);
		TextView sun = (TextView) vi.findViewById(R.id.sun);
		TextView dep = (TextView) vi.findViewById(R.id.dep);
		TextView arr = (TextView) vi.findViewById(R.id.arr);
		TextView arr_code = (TextView) vi.findViewById(R.id.arr_code);
		TextView dep_code = (TextView) vi.findViewById(R.id.dep_code);
		TextView a1 = (TextView) vi.findViewById(R.id.a1);
		TextView a2 = (TextView) vi.findViewById(R.id.a2);
		TextView a3 = (TextView) vi.findViewById(R.id.a3);
		TextView e3 = (TextView) vi.findViewById(R.id.e3);
		TextView cc = (TextView) vi.findViewById(R.id.cc);
		TextView fc = (TextView) vi.findViewById(R.id.fc);
		TextView sl = (TextView) vi.findViewById(R.id.sl);
		TextView s2 = (TextView) vi.findViewById(R.id.s2);
		TextView live_status = (TextView) vi.findViewById(R.id.Live_Status);
		TextView route = (TextView) vi.findViewById(R.id.route);
		TextView seat_availablity = (TextView) vi.findViewById(R.id.seat_availablity);
		TextView fare_1A = (TextView) vi.findViewById(R.id.fare_1A);
		TextView fare_2A = (TextView) vi.findViewById(R.id.fare_2A);
		TextView fare_3A = (TextView) vi.findViewById(R.id.fare_3a);
		TextView fare_3E = (TextView) vi.findViewById(R.id.fare_3e);
		TextView fare_CC = (TextView) vi.findViewById(R.id.fare_cc);
		TextView fare_FC = (TextView) vi.findViewById(R.id.fare_fc);
		TextView fare_SL = (TextView) vi.findViewById(R.id.fare_sl);
		TextView fare_2S = (TextView) vi.findViewById(R.id.fare_2s);
		TextView speed = (TextView) vi.findViewById(R.id.speed);
		TextView distance = (TextView) vi.findViewById(R.id.distance);
		TextView time = (TextView) vi.findViewById(R.id.time);
		
		LinearLayout fare_1A_ll = (LinearLayout) vi.findViewById(R.id.fare_1A_ll);
		LinearLayout fare_2A_ll = (LinearLayout) vi.findViewById(R.id.fare_2A_ll);
		LinearLayout fare_3A_ll = (LinearLayout) vi.findViewById(R.id.fare_3A_ll);
		LinearLayout fare_3E_ll = (LinearLayout) vi.findViewById(R.id.fare_3e_ll);
		LinearLayout fare_CC_ll = (LinearLayout) vi.findViewById(R.id.fare_cc_ll);
		LinearLayout fare_FC_ll = (LinearLayout) vi.findViewById(R.id.fare_fc_ll);
		LinearLayout fare_SL_ll = (LinearLayout) vi.findViewById(R.id.fare_sl_ll);
		LinearLayout fare_2S_ll = (LinearLayout) vi.findViewById(R.id.fare_2s_ll);
		
		// All eight fare rows start hidden because a recycled view keeps the visibility it had for
		// the train it showed before; each class marked green shows its own row again below.
		fare_1A_ll.setVisibility(View.GONE);
		fare_2A_ll.setVisibility(View.GONE);
		fare_3A_ll.setVisibility(View.GONE);
		fare_3E_ll.setVisibility(View.GONE);
		fare_CC_ll.setVisibility(View.GONE);
		fare_FC_ll.setVisibility(View.GONE);
		fare_SL_ll.setVisibility(View.GONE);
		fare_2S_ll.setVisibility(View.GONE);

		live_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// position is final, so each listener keeps the row it was built for; a reused
				// view gets a new listener each time. The train code is sent under the extra
				// "src".
				Intent liveStatus = new Intent(con, LiveStatusResult.class);
				liveStatus.putExtra("src", row.get(position).get(KEY_TRAIN_CODE));
				con.startActivity(liveStatus);

			}
		});
		
		route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent routes = new Intent(con, RouteResult.class);
				// Stores name and code joined by a hyphen, e.g. "Express" and "12345" give
				// "Express-12345". The seat-availability click writes the same key with the code
				// alone, so the stored form depends on which button was tapped last.
				prefs.edit().putString("traincode",(row.get(position).get(KEY_TRAIN_NAME))+"-"+(row.get(position).get(KEY_TRAIN_CODE))).commit();		
				System.out.println("tranin;;;;;;;;;;;;;;"+row.get(position).get(KEY_TRAIN_CODE));
				con.startActivity(routes);
				
				

			}
		});
		
		// Hidden only when there are no seat class lists at all; otherwise the button keeps
		// whatever visibility the view already had.
		if (seatClasses.size() <= 0)
			seat_availablity.setVisibility(View.GONE);
		
		seat_availablity.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				// An exception from any step is caught and dropped, so the tap shows no dialog and
				// keeps whatever values were already committed.
				try {
					// Each value is committed separately before the dialog opens.
					prefs.edit().putString("srccode",row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
					prefs.edit().putString("dstcode",row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
					prefs.edit().putString("traincode",row.get(position).get(KEY_TRAIN_CODE)).commit();
					prefs.edit().putString("trainname",row.get(position).get(KEY_TRAIN_NAME)).commit();
					prefs.edit().putString("day",row.get(position).get(KEY_DATE)).commit();
					prefs.edit().putString("month",row.get(position).get(KEY_MONTH)).commit();
					// "year" is written only when the row has one; otherwise the year stored by an
					// earlier tap stays in place.
					if (row.get(position).get("year") != null) prefs.edit().putString("year",row.get(position).get("year")).commit();
					prefs.edit().putString("withclass", "yes").commit();
					// The class codes are joined with commas, e.g. [SL, 3A] is stored as "SL,3A",
					// and the same list is passed to the dialog.
					prefs.edit().putString("cl",TextUtils.join(",", seatClasses.get(position))).commit();
					prefs.edit().putString("tag", "seat").commit();
					DialogFragmentSeatQuery.newInstance(con, seatClasses.get(position)).show(fragmentManager,"Sample Fragment");
				} catch (Exception e) {
				}
				
									}
		});

		// The train name is also saved as "trainname" for the seat query.
		trainname.setText((row.get(position).get(KEY_TRAIN_NAME)) + " - "
				+ (row.get(position).get(KEY_TRAIN_CODE)));

		// A badge is green with white text only when its value is exactly "green", otherwise red
		// with black text. Both branches set text colour and background, so a recycled view never
		// keeps the previous train's look.
		if (row.get(position).get(KEY_MON_COLOR).equals("green")) {
			mon.setBackgroundResource(R.drawable.ovel_green);
			mon.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			mon.setTextColor(con.getResources().getColor(
					R.color.black));
			mon.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_TUE_COLOR).equals("green")) {
			tue.setBackgroundResource(R.drawable.ovel_green);
			tue.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			tue.setTextColor(con.getResources().getColor(
					R.color.black));
			tue.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_WED_COLOR).equals("green")) {
			wed.setBackgroundResource(R.drawable.ovel_green);
			wed.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			wed.setTextColor(con.getResources().getColor(
					R.color.black));
			wed.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_THU_COLOR).equals("green")) {
			thu.setBackgroundResource(R.drawable.ovel_green);
			thu.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			thu.setTextColor(con.getResources().getColor(
					R.color.black));
			thu.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_FRI_COLOR).equals("green")) {
			fri.setBackgroundResource(R.drawable.ovel_green);
			fri.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			fri.setTextColor(con.getResources().getColor(
					R.color.black));
			fri.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_SUT_COLOR).equals("green")) {
			sat.setBackgroundResource(R.drawable.ovel_green);
			sat.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			sat.setTextColor(con.getResources().getColor(
					R.color.black));
			sat.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_SUN_COLOR).equals("green")) {
			sun.setBackgroundResource(R.drawable.ovel_green);
			sun.setTextColor(con.getResources()
					.getColor(R.color.white));
		} else {
			sun.setTextColor(con.getResources().getColor(
					R.color.black));
			sun.setBackgroundResource(R.drawable.ovel_red);
		}

		dep.setText((row.get(position).get(KEY_DEP)));
		arr.setText((row.get(position).get(KEY_ARR)));
		dep_code.setText((row.get(position).get(KEY_TRAIN_SRCCODE)));
		arr_code.setText((row.get(position).get(KEY_TRAIN_DSTCODE)));

		// fares only hold entries for the classes marked green, in this order
		int fareIndex = 0;
		
		// Worked case: 1A red, 2A and SL green, fares ["1500","400"]. fareIndex stays 0 past 1A,
		// 2A shows "1500", fareIndex becomes 1, and SL shows "400".
		if (row.get(position).get(KEY_1A_COLOR).equals("green")) {
			a1.setTextColor(con.getResources().getColor(R.color.white));
			a1.setBackgroundResource(R.drawable.ovel_green);
			fare_1A_ll.setVisibility(View.VISIBLE);
			fare_1A.setText(fares.get(position).get(fareIndex));
			fareIndex++;
			
		} else {
			a1.setTextColor(con.getResources().getColor(R.color.black));
			a1.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_2A_COLOR).equals("green")) {
			a2.setTextColor(con.getResources().getColor(R.color.white));
			a2.setBackgroundResource(R.drawable.ovel_green);
			fare_2A_ll.setVisibility(View.VISIBLE);
			fare_2A.setText(fares.get(position).get(fareIndex));
			fareIndex++;
		} else {
			a2.setTextColor(con.getResources().getColor(R.color.black));
			a2.setBackgroundResource(R.drawable.ovel_red);
		}
		
		if (row.get(position).get(KEY_3A_COLOR).equals("green")) {
			a3.setTextColor(con.getResources().getColor(R.color.white));
			a3.setBackgroundResource(R.drawable.ovel_green);
			fare_3A_ll.setVisibility(View.VISIBLE);
			fare_3A.setText(fares.get(position).get(fareIndex));
			fareIndex++;
		} else {
			a3.setTextColor(con.getResources().getColor(R.color.black));
			a3.setBackgroundResource(R.drawable.ovel_red);
		}
		
		if (row.get(position).get(KEY_3E_COLOR).equals("green")) {
			e3.setTextColor(con.getResources().getColor(R.color.white));
			e3.setBackgroundResource(R.drawable.ovel_green);
			fare_3E_ll.setVisibility(View.VISIBLE);
			fare_3E.setText(fares.get(position).get(fareIndex));
			fareIndex++;
		} else {
			e3.setTextColor(con.getResources().getColor(R.color.black));
			e3.setBackgroundResource(R.drawable.ovel_red);
		}
		
		if (row.get(position).get(KEY_CC_COLOR).equals("green")) {
			cc.setTextColor(con.getResources().getColor(R.color.white));
			cc.setBackgroundResource(R.drawable.ovel_green);
			fare_CC_ll.setVisibility(View.VISIBLE);
			fare_CC.setText(fares.get(position).get(fareIndex));
			fareIndex++;
		} else {
			cc.setTextColor(con.getResources().getColor(R.color.black));
			cc.setBackgroundResource(R.drawable.ovel_red);
		}
		
		if (row.get(position).get(KEY_FC_COLOR).equals("green")) {
			fc.setTextColor(con.getResources().getColor(R.color.white));
			fc.setBackgroundResource(R.drawable.ovel_green);
			fare_FC_ll.setVisibility(View.VISIBLE);
			fare_FC.setText(fares.get(position).get(fareIndex));
			fareIndex++;
		} else {
			fc.setTextColor(con.getResources().getColor(R.color.black));
			fc.setBackgroundResource(R.drawable.ovel_red);
		}
		
		if (row.get(position).get(KEY_SL_COLOR).equals("green")) {
			sl.setTextColor(con.getResources().getColor(R.color.white));
			sl.setBackgroundResource(R.drawable.ovel_green);
			fare_SL_ll.setVisibility(View.VISIBLE);
			fare_SL.setText(fares.get(position).get(fareIndex));
			fareIndex++;
		} else {
			sl.setTextColor(con.getResources().getColor(R.color.black));
			sl.setBackgroundResource(R.drawable.ovel_red);
		}
		
		if (row.get(position).get(KEY_2S_COLOR).equals("green")) {
			s2.setTextColor(con.getResources().getColor(R.color.white));
			s2.setBackgroundResource(R.drawable.ovel_green);
			fare_2S_ll.setVisibility(View.VISIBLE);
			// 2S is the last class checked, so fareIndex is not advanced after it.
			fare_2S.setText(fares.get(position).get(fareIndex));
		} else {
			s2.setTextColor(con.getResources().getColor(R.color.black));
			s2.setBackgroundResource(R.drawable.ovel_red);
		}

		// Both blocks hide only when the row has no fares and no speed, distance, time or pantry
		// value; a recycled view shows them again for a row that has them.
		if ((fares.get(position) == null
				|| fares.get(position).isEmpty())
					&& row.get(position).get(KEY_SPEED).equals("")
					&& row.get(position).get(KEY_DISTANCE).equals("")
					&& row.get(position).get(KEY_TIME).equals("")
					&& row.get(position).get(KEY_PANTRY).equals("")) {

				fareLayout.setVisibility(LinearLayout.GONE);
				dtsLayout.setVisibility(LinearLayout.GONE);
		} else {
				fareLayout.setVisibility(LinearLayout.VISIBLE);
				dtsLayout.setVisibility(LinearLayout.VISIBLE);
		}

		// The unit is appended before trim, so "110" shows "110 Km/hr" and an empty speed shows
		// "Km/hr" rather than nothing.
		speed.setText((row.get(position).get(KEY_SPEED)).concat(" Km/hr").trim());	
		distance.setText((row.get(position).get(KEY_DISTANCE)).concat(" Km").trim());
		// Dots become colons, so a time of "5.30" shows "5:30 Hrs".
		time.setText((row.get(position).get(KEY_TIME)).replace(".", ":").concat(" Hrs").trim());
		// Only the exact string "1" shows the pantry icon; any other value, including "", shows
		// the no-pantry icon.
		if (row.get(position).get(KEY_PANTRY).equals("1")) {
			
			holder.pantry.setImageResource(R.drawable.pantry);

		} else {
			holder.pantry.setImageResource(R.drawable.no_pantry);
		}

		return vi;

	}
}
