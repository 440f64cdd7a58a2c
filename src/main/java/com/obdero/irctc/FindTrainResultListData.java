/*
 * Binds a list of train search results to row views for a ListView. Each position pairs a map in
 * row, keyed by the KEY_ constants, with a list of fare strings in fares at the same index.
 * getView reuses a recycled row when one is offered and colours seven weekday badges green or red.
 * It shows a fare block for each class marked green, taking fares in a fixed class order, and
 * hides the fare and detail sections when they have nothing to show. It also wires three tap
 * targets: live status, route and seat availability, the last two handing train data over through
 * the shared preference file.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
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

public class FindTrainResultListData extends BaseAdapter {

    Context con;
    /**
     * Every map must hold a non-null value for each key getView reads, since equals and concat are
     * called on them directly; a missing key throws NullPointerException.
     */
    List<HashMap<String, String>> row;
    LayoutInflater inflater;
    /**
     * fares.get(i) must hold one string per class that row i marks green, ordered 1A, 2A, 3A, 3E,
     * CC, FC, SL, 2S.
     */
    ArrayList<ArrayList<String>> fares;
    /**
     * Keys must match the names used by whatever code fills the row maps; some are short day
     * names, others colour flags per class.
     */
    static final String KEY_DATE = "date";
    static final String KEY_MONTH = "month";
    static final String KEY_TIME = "time";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_SPEED = "speed";
    static final String KEY_TRAIN_NAME = "stationname";
    static final String KEY_TRAIN_CODE = "traincode";
    static final String KEY_TRAIN_SRCCODE = "srccode";
    static final String KEY_TRAIN_DSTCODE = "dstcode";
    static final String KEY_ARR = "arrivel";
    static final String KEY_DEP = "departure";
    static final String KEY_MON_COLOR = "Mon";
    static final String KEY_TUE_COLOR = "Tue";
    static final String KEY_WED_COLOR = "Wed";
    static final String KEY_THU_COLOR = "Thu";
    static final String KEY_FRI_COLOR = "Fri";
    static final String KEY_SUT_COLOR = "Sat";
    static final String KEY_SUN_COLOR = "Sun";
    static final String KEY_CC_COLOR = "color_cc";
    static final String KEY_FC_COLOR = "color_fc";
    static final String KEY_3E_COLOR = "color_3e";
    static final String KEY_SL_COLOR = "color_sl";
    static final String KEY_3A_COLOR = "color_3a";
    static final String KEY_2S_COLOR = "color_2s";
    static final String KEY_2A_COLOR = "color_2a";
    static final String KEY_1A_COLOR = "color_1a";
    static final String KEY_TRA = "travel";
    static final String KEY_PANTRY = "pantry";
    /**
     * Used only to show the seat availability dialog.
     */
    FragmentManager fragmentManager;
    ImageView thumb_image;
    List<Integer> imgid;
    SharedPreferences prefs;

    public FindTrainResultListData(Context context,
                                   List<HashMap<String, String>> row,
                                   ArrayList<ArrayList<String>> fare_list, FragmentManager fm) {
        // A failure here is printed and leaves the unset fields null, which getView and getCount
        // would then hit.
        try {
            this.row = row;
            this.con = context;
            this.fares = fare_list;
            this.fragmentManager = fm;
            inflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs = con.getSharedPreferences("com.obdero.irctc",
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        // The row count drives the list, so fares needs at least as many entries as row.
        return row.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {

        // Inflates only when no recycled view is given; the holder caches just the pantry image,
        // so all other views are looked up on every bind.
        if (view == null) {
            try {
                view = inflater.inflate(R.layout.flight_recycler_view, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.pantry = (ImageView) view.findViewById(R.id.pantry);
                view.setTag(viewHolder);
            } catch (Exception e) {
                e.printStackTrace();
                return view;
            }
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        LinearLayout dtsLayout = (LinearLayout) view.findViewById(R.id.dts_ll);
        LinearLayout fareLayout = (LinearLayout) view.findViewById(R.id.fare_ll);
        TextView train_name = (TextView) view.findViewById(R.id.trainname);
        TextView mon = (TextView) view.findViewById(R.id.mon);
        TextView tue = (TextView) view.findViewById(R.id.tue);
        TextView wed = (TextView) view.findViewById(R.id.wed);
        TextView thu = (TextView) view.findViewById(R.id.thu);
        TextView fri = (TextView) view.findViewById(R.id.fri);
        TextView sat = (TextView) view.findViewById(R.id.sat);
        TextView sun = (TextView) view.findViewById(R.id.sun);
        TextView tv_dep = (TextView) view.findViewById(R.id.dep);
        TextView tv_arr = (TextView) view.findViewById(R.id.arr);
        TextView tv_arr_code = (TextView) view.findViewById(R.id.arr_code);
        TextView tv_dep_code = (TextView) view.findViewById(R.id.dep_code);
        TextView tv_Live_Status = (TextView) view.findViewById(R.id.Live_Status);
        TextView tv_route = (TextView) view.findViewById(R.id.route);
        TextView tv_seat = (TextView) view.findViewById(R.id.seat_availablity);
        TextView fare_1a = (TextView) view.findViewById(R.id.fare_1A);
        TextView fare_2a = (TextView) view.findViewById(R.id.fare_2A);
        TextView fare_3a = (TextView) view.findViewById(R.id.fare_3a);
        TextView fare_3e = (TextView) view.findViewById(R.id.fare_3e);
        TextView fare_cc = (TextView) view.findViewById(R.id.fare_cc);
        TextView fare_fc = (TextView) view.findViewById(R.id.fare_fc);
        TextView fare_sl = (TextView) view.findViewById(R.id.fare_sl);
        TextView fare_2s = (TextView) view.findViewById(R.id.fare_2s);
        TextView tv_speed = (TextView) view.findViewById(R.id.speed);
        TextView tv_distance = (TextView) view.findViewById(R.id.distance);
        TextView tv_time = (TextView) view.findViewById(R.id.time);
        LinearLayout fare_1a_ll = (LinearLayout) view.findViewById(R.id.fare_1A_ll);
        LinearLayout fare_2a_ll = (LinearLayout) view.findViewById(R.id.fare_2A_ll);
        LinearLayout fare_3a_ll = (LinearLayout) view.findViewById(R.id.fare_3A_ll);
        LinearLayout fare_3e_ll = (LinearLayout) view.findViewById(R.id.fare_3e_ll);
        LinearLayout fare_cc_ll = (LinearLayout) view.findViewById(R.id.fare_cc_ll);
        LinearLayout fare_fc_ll = (LinearLayout) view.findViewById(R.id.fare_fc_ll);
        LinearLayout fare_sl_ll = (LinearLayout) view.findViewById(R.id.fare_sl_ll);
        LinearLayout fare_2s_ll = (LinearLayout) view.findViewById(R.id.fare_2s_ll);

        // A recycled row may still show classes from a previous train, so every fare block is
        // hidden before the green ones are turned back on.
        fare_1a_ll.setVisibility(View.GONE);
        fare_2a_ll.setVisibility(View.GONE);
        fare_3a_ll.setVisibility(View.GONE);
        fare_3e_ll.setVisibility(View.GONE);
        fare_cc_ll.setVisibility(View.GONE);
        fare_fc_ll.setVisibility(View.GONE);
        fare_sl_ll.setVisibility(View.GONE);
        fare_2s_ll.setVisibility(View.GONE);


        // Listeners are set again on every bind and capture the current i, so a recycled view
        // never acts on its old position.
        tv_Live_Status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(con, LiveStatusResult.class);
                // The train code travels as the extra named "src".
                in.putExtra("src", row.get(i).get(KEY_TRAIN_CODE));
                con.startActivity(in);

            }
        });
        tv_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(con, RouteResult.class);
                // Route data goes through preferences as "name-code", while the seat listener
                // stores the bare code under the same key; whichever tap came last decides the
                // format.
                prefs.edit().putString("traincode", row.get(i).get(KEY_TRAIN_NAME) + "-" + row.get(i).get(KEY_TRAIN_CODE)).commit();
                con.startActivity(in);
            }
        });
        tv_seat.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                try{
                    // Stores station codes, train, date and mode flags before the dialog opens,
                    // overwriting the day and month that FindTrain.submit saved; year is written
                    // only when the row has one, so an earlier year otherwise stays.
                    prefs.edit().putString("srccode", row.get(i).get(KEY_TRAIN_SRCCODE)).commit();
                    prefs.edit().putString("dstcode", row.get(i).get(KEY_TRAIN_DSTCODE)).commit();
                    prefs.edit().putString("traincode", row.get(i).get(KEY_TRAIN_CODE)).commit();
                    prefs.edit().putString("trainname", row.get(i).get(KEY_TRAIN_NAME)).commit();
                    prefs.edit().putString("day", row.get(i).get(KEY_DATE)).commit();
                    prefs.edit().putString("month", row.get(i).get(KEY_MONTH)).commit();
                    if (row.get(i).get("year") != null) prefs.edit().putString("year", row.get(i).get("year")).commit();
                    prefs.edit().putString("withclass", "no").commit();
                    prefs.edit().putString("tag", "seat").commit();
                    DialogFragmentSeatQueryWithClass dialogFragment = DialogFragmentSeatQueryWithClass.newInstance(con);
                    dialogFragment.show(fragmentManager, "Sample Fragment");
                }catch (Exception e){}

            }
        });
        // The header reads "name - code".
        train_name.setText(row.get(i).get(KEY_TRAIN_NAME) + " - "
                + row.get(i).get(KEY_TRAIN_CODE));
        // Only the exact string "green" gives a green badge with white text; any other value gives
        // a red badge with black text.
        if (row.get(i).get(KEY_MON_COLOR).equals("green")) {
            mon.setBackgroundResource(R.drawable.ovel_green);
            mon.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            mon.setBackgroundResource(R.drawable.ovel_red);
            mon.setTextColor(con.getResources().getColor(R.color.black));
        }

        if (row.get(i).get(KEY_TUE_COLOR).equals("green")) {
            tue.setBackgroundResource(R.drawable.ovel_green);
            tue.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            tue.setBackgroundResource(R.drawable.ovel_red);
            tue.setTextColor(con.getResources().getColor(R.color.black));
        }

        if (row.get(i).get(KEY_WED_COLOR).equals("green")) {
            wed.setBackgroundResource(R.drawable.ovel_green);
            wed.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            wed.setBackgroundResource(R.drawable.ovel_red);
            wed.setTextColor(con.getResources().getColor(R.color.black));
        }

        if (row.get(i).get(KEY_THU_COLOR).equals("green")) {
            thu.setBackgroundResource(R.drawable.ovel_green);
            thu.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            thu.setBackgroundResource(R.drawable.ovel_red);
            thu.setTextColor(con.getResources().getColor(R.color.black));
        }
        if (row.get(i).get(KEY_FRI_COLOR).equals("green")) {
            fri.setBackgroundResource(R.drawable.ovel_green);
            fri.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            fri.setBackgroundResource(R.drawable.ovel_red);
            fri.setTextColor(con.getResources().getColor(R.color.black));
        }

        if (row.get(i).get(KEY_SUT_COLOR).equals("green")) {
            sat.setBackgroundResource(R.drawable.ovel_green);
            sat.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            sat.setBackgroundResource(R.drawable.ovel_red);
            sat.setTextColor(con.getResources().getColor(R.color.black));
        }
        if (row.get(i).get(KEY_SUN_COLOR).equals("green")) {
            sun.setBackgroundResource(R.drawable.ovel_green);
            sun.setTextColor(con.getResources().getColor(R.color.white));
        } else {
            sun.setBackgroundResource(R.drawable.ovel_red);
            sun.setTextColor(con.getResources().getColor(R.color.black));
        }
        // Index into fares.get(i) that advances only for green classes; e.g. with 2A and SL green,
        // 2A shows entry 0 and SL entry 1.
        int fare_no = 0;
        if (row.get(i).get(KEY_1A_COLOR).equals("green")) {
            fare_1a_ll.setVisibility(View.VISIBLE);
            fare_1a.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        if (row.get(i).get(KEY_2A_COLOR).equals("green")) {
            fare_2a_ll.setVisibility(View.VISIBLE);
            fare_2a.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        if (row.get(i).get(KEY_3A_COLOR).equals("green")) {
            fare_3a_ll.setVisibility(View.VISIBLE);
            fare_3a.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        if (row.get(i).get(KEY_3E_COLOR).equals("green")) {
            fare_3e_ll.setVisibility(View.VISIBLE);
            fare_3e.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        if (row.get(i).get(KEY_CC_COLOR).equals("green")) {
            fare_cc_ll.setVisibility(View.VISIBLE);
            fare_cc.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        if (row.get(i).get(KEY_FC_COLOR).equals("green")) {
            fare_fc_ll.setVisibility(View.VISIBLE);
            fare_fc.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        if (row.get(i).get(KEY_SL_COLOR).equals("green")) {
            fare_sl_ll.setVisibility(View.VISIBLE);
            fare_sl.setText(fares.get(i).get(fare_no));
            fare_no++;
        }
        // 2S is checked last, so the counter needs no further step.
        if (row.get(i).get(KEY_2S_COLOR).equals("green")) {
            fare_2s_ll.setVisibility(View.VISIBLE);
            fare_2s.setText(fares.get(i).get(fare_no));
        }
        // Both sections collapse only when there are no fares and speed, distance, time and pantry
        // are all empty strings; any one value keeps both visible.
        if ((fares.get(i) == null || fares.get(i).isEmpty())
                && row.get(i).get(KEY_SPEED).equals("") && row.get(i).get(KEY_DISTANCE).equals("")
                && row.get(i).get(KEY_TIME).equals("") && row.get(i).get(KEY_PANTRY).equals("")) {
            fareLayout.setVisibility(View.GONE);
            dtsLayout.setVisibility(View.GONE);
        } else {
            fareLayout.setVisibility(View.VISIBLE);
            dtsLayout.setVisibility(View.VISIBLE);
        }
        // Suffixes are added before trimming, so an empty speed shows "Km/hr" alone; a time of
        // "12.30" becomes "12:30 Hrs".
        tv_speed.setText(row.get(i).get(KEY_SPEED).concat(" Km/hr").trim());
        tv_distance.setText(row.get(i).get(KEY_DISTANCE).concat(" Km").trim());
        tv_time.setText(row.get(i).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());
        // Only the string "1" shows the pantry icon; anything else shows the no-pantry icon.
        if (row.get(i).get(KEY_PANTRY).equals("1")) {
            holder.pantry.setImageResource(R.drawable.pantry);
        } else {
            holder.pantry.setImageResource(R.drawable.no_pantry);
        }
        tv_dep.setText(row.get(i).get(KEY_DEP));
        tv_arr.setText(row.get(i).get(KEY_ARR));
        // Departure code comes from the source code field, arrival code from the destination code
        // field.
        tv_dep_code.setText(row.get(i).get(KEY_TRAIN_SRCCODE));
        tv_arr_code.setText(row.get(i).get(KEY_TRAIN_DSTCODE));
        return view;
    }

    /**
     * Holds just the pantry image; the other views are found on each bind.
     */
    class ViewHolder {
        ImageView pantry;
    }
}
