/*
 * Adapter that turns each stop map in the list into one row of the timetable layout. It keeps the
 * caller's list by reference, so getItemCount and binding always reflect that list's current
 * contents. Each holder looks up its seven text views once, and binding copies the map values into
 * them.
 */
package com.obdero.irctc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import videomaker.livetrainstatus.R;

public class Timetable_adaptor extends  RecyclerView.Adapter<Timetable_adaptor.TimeLineViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    List<HashMap<String, String>> row;
    Activity con;
    SharedPreferences prefs;

    /**
     * Same key strings as TimeTable's constants; the maps are built there with these keys.
     */
    static final String KEY_STATION = "station";
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_HALT = "halt";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_DAY = "day";

    public Timetable_adaptor(Activity context, List<HashMap<String, String>> feedItemList) {
        try{
            // Stored by reference; a caller clearing or adding to the list changes what this
            // adapter shows.
            this.row = feedItemList;
            this.con = context;
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs =this.con.getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater set in the constructor is replaced here with one from the RecyclerView's
        // own context.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(R.layout.timetable_row, parent, false);
        return new TimeLineViewHolder(view, viewType);

    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {

        // A key absent from the map yields null for that field.
        holder.station.setText(row.get(position).get(KEY_STATION));
        holder.arr.setText(row.get(position).get(KEY_ARRIVAL));
        holder.dep.setText(row.get(position).get(KEY_DEPARTURE));
        holder.halt.setText(row.get(position).get(KEY_HALT));
        holder.dist.setText(row.get(position).get(KEY_DISTANCE));
        holder.platform.setText(row.get(position).get(KEY_PLATFORM));
        holder.day.setText(row.get(position).get(KEY_DAY));
    }


    @Override
    public int getItemCount() {
        // Size of the shared list at the moment of the call.
        return row.size();
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder{

        TextView station;
        TextView arr;
        TextView dep;
        TextView halt;
        TextView dist;
        TextView platform;
        TextView day;

        /**
         * viewType is accepted but not used; every row uses the same layout.
         */
        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            station = (TextView) itemView.findViewById(R.id.station);
            arr = (TextView) itemView.findViewById(R.id.arr);
            dep = (TextView) itemView.findViewById(R.id.dep);
            halt = (TextView) itemView.findViewById(R.id.halt);
            dist = (TextView) itemView.findViewById(R.id.dist);
            platform = (TextView) itemView.findViewById(R.id.platform);
            day = (TextView) itemView.findViewById(R.id.day);
        }
    }
}
