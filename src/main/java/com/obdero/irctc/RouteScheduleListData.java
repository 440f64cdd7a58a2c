/*
 * Adapts a caller-supplied list of row maps into list rows, each showing a station text and a
 * from/to pair read by the KEY_ constants. A tap on a row stores that row's reformatted station
 * text under "traincode" in the shared preferences. It then opens TimeTable or RouteResult,
 * depending on the hosting activity's "flag" intent extra.
 */
package com.obdero.irctc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import videomaker.livetrainstatus.R;

public class RouteScheduleListData extends BaseAdapter
{
	static final String KEY_TRAIN = "stationname";
	static final String KEY_FROM = "from";
	static final String KEY_TO = "to";
	/**
	 * The caller's list itself, held by reference, so rows added to it later show up after the
	 * list refreshes; getCount reads its size each time.
	 */
	List<HashMap<String, String>> row;
	LayoutInflater inflater;
	Activity activity;
	SharedPreferences prefs;
	
	public RouteScheduleListData(Activity act, List<HashMap<String, String>> rows)
	{
		try
		{
			row = rows;
			activity = act;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Same preferences file that RouteScheduleResult opens, so "traincode" written here is
			// read from one shared store.
			prefs = activity.getSharedPreferences("com.obdero.irctc",Context.MODE_PRIVATE);
		}
		catch (Exception e){ e.printStackTrace(); }
	}
	
	@Override
	public int getCount()
	{
		return row.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the index rather than the row map, so callers must look rows up in row
		// themselves.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		// Inflates only for a fresh row; recycled views keep their layout, so the texts and click
		// listener are rebound below on every call, keeping pos current.
		if(convertView == null)
		{
			try 
			{
				convertView = inflater.inflate(R.layout.trainschedulelistdata, null);
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		TextView name = (TextView) convertView.findViewById(R.id.trainname);
		TextView to = (TextView) convertView.findViewById(R.id.to);
		TextView from = (TextView) convertView.findViewById(R.id.from);
		
		from.setText(row.get(pos).get(KEY_FROM));
		to.setText(row.get(pos).get(KEY_TO));
		name.setText(row.get(pos).get(KEY_TRAIN));
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A missing extra counts as true, so only an explicit false sends the tap to
				// RouteResult.
				boolean flag = activity.getIntent().getBooleanExtra("flag", true);
				
				if(flag)
				{
				    Intent i = new Intent(activity, TimeTable.class);
				    // The station text is the row's first cell (the number), a space, then the
				    // second (the name), so "A B" stores "B - A", the form TimeTable and
				    // RouteResult read. commit() writes it before the next activity starts.
				    prefs.edit().putString("traincode", row.get(pos).get(KEY_TRAIN).replaceFirst("(\\S+) (.*)", "$2 - $1")).commit();
					activity.startActivity(i);
				}
				else
				{
					Intent i = new Intent(activity, RouteResult.class);
					prefs.edit().putString("traincode", row.get(pos).get(KEY_TRAIN).replaceFirst("(\\S+) (.*)", "$2 - $1")).commit();
					activity.startActivity(i);
				}
			}
		});
		return convertView;
	}
}
