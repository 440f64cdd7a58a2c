package com.obdero.irctc;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The trains found between two stations for Search Trains and Seat Availability: Trainresult's
 * search, shown with FindTrainResultListData, whose seat button keeps the class chosen in the form.
 */
public class FindTrainresult extends Trainresult {

	@Override
	protected BaseAdapter listAdapter(ArrayList<ArrayList<String>> fares) {
		return new FindTrainResultListData(this, rowdata, fares, getSupportFragmentManager());
	}
}
