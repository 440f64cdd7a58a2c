/*
 * Binds the per-stop maps built by RouteResult to ListView rows, one row per map in list order.
 * getView inflates routeresult_row when there is no view to reuse and copies the seven values into
 * the row's text views. The keys used here must equal RouteResult's KEY_ constants.
 */
package com.obdero.irctc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import videomaker.livetrainstatus.R;

public class RouteResultListData extends BaseAdapter
{
	LayoutInflater inflater;	
	List<HashMap<String, String>> row;
	Activity con;
	SharedPreferences prefs;

	static final String KEY_STATION = "station";
	static final String KEY_ARRIVAL = "arrival";
	static final String KEY_DEPARTURE = "departure";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_HALT = "halt";
	static final String KEY_PLATFORM = "platform";
	static final String KEY_DAY = "day";

public RouteResultListData(Activity con,List<HashMap<String, String>> row)
    {
		try
		{
		this.row = row;
		this.con = con;
		inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = this.con.getSharedPreferences("com.obdero.irctc",	Context.MODE_PRIVATE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

@Override
public int getCount()
{
	// Reads the caller's list itself, so its current size is the row count.
	return row.size();
}

@Override
public Object getItem(int position)
{
	// Returns the position, not the map; callers index row themselves.
	return position;
}

@Override
public long getItemId(int position)
{
	return position;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent)
{
	View vi = convertView;
	// Recycled views already hold the routeresult_row layout, so only a null convertView is
	// inflated.
	if (convertView == null)
	{
		try
		{
		vi = inflater.inflate(R.layout.routeresult_row, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	TextView tvarr = (TextView) vi.findViewById(R.id.arr);
	TextView tvdep = (TextView) vi.findViewById(R.id.dep);
	TextView tvhalt = (TextView) vi.findViewById(R.id.halt);
	TextView tvdist = (TextView) vi.findViewById(R.id.dist);
	TextView tvplatform = (TextView) vi.findViewById(R.id.platform);
	TextView tvday = (TextView) vi.findViewById(R.id.days);

	TextView tvstation = (TextView) vi.findViewById(R.id.station);
	
	// Every character outside ASCII becomes a space, e.g. "Café" becomes "Caf "; the station value
	// must be present, since calling replaceAll on null throws.
	tvstation.setText(row.get(position).get(KEY_STATION).replaceAll("[^\\p{ASCII}]", " "));
	tvarr.setText(row.get(position).get(KEY_ARRIVAL));
	tvdep.setText(row.get(position).get(KEY_DEPARTURE));
	tvhalt.setText(row.get(position).get(KEY_HALT));
	tvdist.setText(row.get(position).get(KEY_DISTANCE));
	tvplatform.setText(row.get(position).get(KEY_PLATFORM));
	tvday.setText(row.get(position).get(KEY_DAY));
	return vi;
}
}
