/*
 * Lists the coach plans by name, and a click opens SeatMapImage with the row's position as a
 * string extra "itempos". SeatMapImage picks the plan by that position, so a coach's place in
 * COACHES is its identity.
 */
package com.obdero.irctc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import videomaker.livetrainstatus.R;

/**
 * The coach plans, in SeatMapImage's "itempos" order; a click opens that plan.
 */
public class SeatMap extends AppCompatActivity {
    /**
     * Static, so it outlives this screen. Only a click on a plan sets it.
     */
    public static boolean fb_seatm_show = false;
    /**
     * Reordering, inserting or removing an entry shifts the positions that SeatMapImage receives.
     */
    static final String[] COACHES = {"First AC (1A) - Type 1", "First AC (1A) - Type 2",
            "AC 2 Tier (2A) - Type 1", "AC 2 Tier (2A) - Type 2", "AC 3 Tier (3A)", "Sleeper (SL)",
            "Second Seating (2S)", "Second Seating (2S) - Jan Shatabdi"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seat_map);
        findViewById(R.id.back7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, COACHES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fb_seatm_show = true;
                Intent intent = new Intent(SeatMap.this, SeatMapImage.class);
                // The position is sent as text, not as an int extra.
                intent.putExtra("itempos", String.valueOf(position));
                startActivity(intent);
            }
        });
    }
}
