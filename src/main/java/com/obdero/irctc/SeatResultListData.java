/*
 * Fills seat-result rows from a list of maps, one row per map: each row shows the class label
 * given to the constructor, the map's "class1" value as its status and its "date" value as its
 * date.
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

public class SeatResultListData extends BaseAdapter {

	Activity con;
	List<HashMap<String, String>> row;
    static final String KEY_CLASS1 = "class1";
    static final String KEY_CLASS2 = "class2";
	static final String KEY_DATE = "date";
	String class1, class2;
    LayoutInflater inflater;
	SharedPreferences prefs;

	public SeatResultListData(Activity con,
			List<HashMap<String, String>> row, String class1, String class2) {
		// Setup exceptions are printed and swallowed, so a failure here can leave inflater or
		// prefs null.
		try {
			this.row = row;
			this.con = con;
			this.class1 = class1;
			this.class2 = class2;
            inflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs = con.getSharedPreferences(
                    "com.obdero.irctc", Context.MODE_PRIVATE);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// One row per map, so row must not be null.
		return row.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			// Inflates only when no view is offered for reuse; the three TextViews are looked up
			// again on every call.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.seatresult_row, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView status1 = (TextView) vi.findViewById(R.id.status1);
		TextView date = (TextView) vi.findViewById(R.id.date);
		TextView cl1 = (TextView) vi.findViewById(R.id.class1);

		// Every row gets the same class label, while status and date come from that row's map.
		cl1.setText(class1);
		status1.setText(row.get(position).get(KEY_CLASS1));
        date.setText(row.get(position).get(KEY_DATE));
		return vi;

	}
}
