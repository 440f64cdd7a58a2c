/*
 * Fragment that shows the main menu as a grid backed by RailwayOptionAdapter and routes each tap
 * to a screen. onCreateView inflates the layout, attaches the adapter and installs a click
 * listener that switches on the tapped position. Each case starts the matching activity with an
 * explicit intent, except the last, which opens a store listing with a view intent. The cases rely
 * on the adapter listing its labels in the same order, so the two classes have to change together.
 */
package com.obdero.irctc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import videomaker.livetrainstatus.R;

public class RailwayOptionGridView extends Fragment {
    AsyncTask<Void, Void, Void> mRegisterTask;
    boolean adEnabled;
    public static String name;
    public static String email;
    private SharedPreferences sharedPref;
    public final String SHARED_PREFS_NAME = "rate";
    AlertDialogManager alert;
    /**
     * Holds the most recent launch intent and is reassigned on every tap.
     */
    Intent i;
    Drawable icon;

    /**
     * The dialog helper is created when the fragment is constructed, before any view exists.
     */
    public RailwayOptionGridView() {
        this.alert = new AlertDialogManager();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView =(ViewGroup)inflater.inflate(R.layout.railwayoptiongridview, container, false);
        this.adEnabled = true;
        GridView gridView = (GridView)rootView.findViewById(R.id.gridview);
        // A new adapter is built on every onCreateView, so the entries are rebuilt whenever the
        // fragment's view is recreated.
        gridView.setAdapter(new RailwayOptionAdapter(getActivity().getApplicationContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions follow the adapter's order: 0 Time Table, 1 Live Status, 2 PNR Status,
                // 3 Fare Enquiry, up through 13 Seat Map and 14 Rate Us. Any other position falls
                // to default and does nothing.
                switch (position) {
                    case 0:
                        // Intents are built on the application context but started through the
                        // fragment's startActivity, which launches from the host activity.
                        i = new Intent(getActivity().getApplicationContext(), TimeTable_Activity.class);
                        startActivity(i);
                        break;
                    case 1:
                        i = new Intent(getActivity().getApplicationContext(),LiveStatus.class);
                        startActivity(i);
                        break;
                    case 2:
                        i = new Intent(getActivity().getApplicationContext(), PnrStatus.class);
                        startActivity(i);
                        break;
                    case 3:
                        i = new Intent(getActivity().getApplicationContext(), TrainFare.class);
                        startActivity(i);
                        break;

                    case 4:
                        i = new Intent(getActivity().getApplicationContext(), FindTrain.class);
                        startActivity(i);
                        break;
                    case 5:
                        i = new Intent(getActivity().getApplicationContext(), SeatAvailablity.class);
                        startActivity(i);
                        break;
                    case 6:
                        i = new Intent(getActivity().getApplicationContext(), RouteSchedule.class);
                        startActivity(i);
                        break;
                    case 7:
                        i = new Intent(getActivity().getApplicationContext(), StationStatus.class);
                        startActivity(i);
                        break;
                    case 8:
                        i = new Intent(getActivity().getApplicationContext(), PlatformEnquiry.class);
                        startActivity(i);
                        break;
                    case 9:
                        i = new Intent(getActivity().getApplicationContext(), CoachLocator.class);
                        startActivity(i);
                        break;
                    case 10:
                        i = new Intent(getActivity().getApplicationContext(), Traincancelled_pager.class);
                        startActivity(i);
                        break;
                    case 11:
                        i = new Intent(getActivity().getApplicationContext(), TrainRescheduled.class);
                        startActivity(i);
                        break;
                    case 12:
                        i = new Intent(getActivity().getApplicationContext(), TrainDiverted.class);
                        startActivity(i);
                        break;
                    case 13:
                        i = new Intent(getActivity().getApplicationContext(), SeatMap.class);
                        startActivity(i);
                        break;
                    // Rate Us hands the store listing to whichever installed app handles view
                    // intents for that address, instead of opening a screen of this app.
                    case 14:Intent i1= new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.indian.railway.live.train.running.pnr.status.enquiry"));
                        startActivity(i1);


                        break;

                    default:
                        break;
                }
            }
        });
        return rootView;
    }
}
