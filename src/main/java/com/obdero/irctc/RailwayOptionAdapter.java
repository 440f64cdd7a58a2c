/*
 * Supplies the fixed entries of the home menu grid, each a label paired with a drawable resource.
 * The constructor fills the list once in a set order. RailwayOptionGridView's click handler
 * switches on that same index order, so reordering or inserting entries here changes which screen
 * each tile opens. getView inflates grid_item only for new views and caches their child views as
 * tags for reuse.
 */
package com.obdero.irctc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import videomaker.livetrainstatus.R;

public class RailwayOptionAdapter
        extends BaseAdapter {
    private List<Item> items = new ArrayList<>();
    private LayoutInflater inflater;


    /**
     * Adds fifteen entries, at positions 0 to 14, and all of them use the same launcher icon.
     */
    public RailwayOptionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items.add(new Item("Time Table", R.mipmap.ic_launcher));
        this.items.add(new Item("Live Status", R.mipmap.ic_launcher));
        this.items.add(new Item("PNR Status", R.mipmap.ic_launcher));
        this.items.add(new Item("Fare Enquiry", R.mipmap.ic_launcher));
        this.items.add(new Item("Search Trains", R.mipmap.ic_launcher));
        this.items.add(new Item("Seat Availablity & Prediction", R.mipmap.ic_launcher));
        this.items.add(new Item("Route/Schedule", R.mipmap.ic_launcher));
        this.items.add(new Item("Station Status", R.mipmap.ic_launcher));
        this.items.add(new Item("Platform Locator", R.mipmap.ic_launcher));
        this.items.add(new Item("Coach Locator", R.mipmap.ic_launcher));
        this.items.add(new Item("Train Cancelled", R.mipmap.ic_launcher));
        this.items.add(new Item("Train Resscheduled", R.mipmap.ic_launcher));
        this.items.add(new Item("Train Diverted", R.mipmap.ic_launcher));
        this.items.add(new Item("Seat Map", R.mipmap.ic_launcher));
        this.items.add(new Item("Rate Us", R.mipmap.ic_launcher));
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The item id is the entry's drawable resource id, not its position.
     */
    public long getItemId(int position) {
        return this.items.get(position).drawableId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.grid_item, parent, false);
            // Each child view is stored as a tag keyed by its own id, so a recycled convertView
            // needs no further findViewById calls.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
            view.setTag(R.id.text, view.findViewById(R.id.text));
        }
        TextView textView = (TextView) view.getTag(R.id.text);
        Item item = (Item) getItem(position);
        ((ImageView) view.getTag(R.id.picture)).setImageResource(item.drawableId);
        textView.setText(item.name);
        return view;
    }

    private class Item {
        final int drawableId;
        final String name;

        Item(String name, int drawableId) {
            this.name = name;
            this.drawableId = drawableId;
        }
    }
}
