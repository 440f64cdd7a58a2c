package com.obdero.irctc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import videomaker.livetrainstatus.R;

/**
 * Lists coach names with their index. An empty list still produces one placeholder row.
 */
public class CoachLocationCustomAdapter extends BaseAdapter {
		
	private static LayoutInflater inflater = null;
	ArrayList<String> coaches = new ArrayList<String>();
	private Context activity;
	
	public CoachLocationCustomAdapter(Context activity,  ArrayList<String> data) {

		this.activity = activity;
		this.coaches = data;
	}
	
	@Override
	public int getCount() {

		// Reports one row for an empty list so that "No Data Available" is drawn. getView checks
		// the same condition before indexing into coaches.
		if(coaches.size() <= 0){
                	return 1;
            	}
            	else {
                	return coaches.size();
            	}		
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are built directly from coaches in getView, so no item object or stable id is provided.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		final ViewHolder holder;
		// Rows are recycled. A view is inflated and its holder tagged only when convertView is
		// null; otherwise the tagged holder is reused.
		if (convertView == null) {			
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.coach_location_list, null);			
			holder = new ViewHolder();
			
			holder.coach_list_position = (TextView) vi.findViewById(R.id.coach_list_position);
			holder.coach_list_name = (TextView) vi.findViewById(R.id.coach_list_name);

			/************  Store the holder on the view ************/
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		if(coaches.size() <= 0)
		{
			holder.coach_list_position.setText("0");
			holder.coach_list_name.setText("No Data Available");
			
		}
		else
		{
			// The index is zero-based, so the first coach shows "0", the same number the
			// placeholder row shows.
			holder.coach_list_position.setText(String.valueOf(position));
			holder.coach_list_name.setText(String.valueOf(coaches.get(position)));
			
		}
		
		return vi;

	}
		
	public static class ViewHolder{		
	
		public TextView coach_list_position, coach_list_name;
		
	}
}
