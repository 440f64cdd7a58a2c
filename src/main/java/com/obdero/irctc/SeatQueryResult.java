/*
 * Loads seat availability for a train between two stations and shows it as a dated list, paging
 * forward and back through dates. onCreate opens the station database and calls networkconn, which
 * starts the jsonstr task once a mobile or Wi-Fi link is up. onPreExecute reads the train,
 * stations, class, quota and date from the shared preferences, doInBackground fetches and parses
 * the JSON, and onPostExecute fills the header and list or offers a retry. Every date loaded so
 * far collects in date_np; next and prev pick a date from it, write its day, month and year back
 * to the preferences and start a new task, which reads them from there.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;
import com.obdero.db.DataAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

import videomaker.livetrainstatus.R;

/**
 * Shows seat availability for the train, stations, class and quota held in the
 * "com.obdero.irctc" preferences, and pages through dates with next and prev.
 */
public class SeatQueryResult extends AppCompatActivity {
	
	ImageView back11;
	Context c;
	DataAdapter dataAdapter;
	RelativeLayout relativeLayout;
	TextView from,to,train,date;
	Button route;
	String nextmonth, prevmonth, prevdate, nextdate;
	/**
	 * mdy holds the date in dd-MM-yyyy form, as sent in the request and shown in the header;
	 * onPreExecute rebuilds it from the preferences before each fetch.
	 */
	String train_name, src, dst, mdy;
	ListView list;
	AVLoadingIndicatorView p1;
	Element tab;
	SharedPreferences prefs;
	static final String KEY_CLASS1 = "class1";
	static final String KEY_CLASS2 = "class2";
	static final String KEY_DATE = "date";
	LinearLayout ll1;
	String class1 = null, class2 = null;
    /**
     * Every yyyy-MM-dd date loaded so far, in the order first loaded; adding a date already held
     * keeps its place, so the date shared by two pages is kept once, and next and prev read the
     * last element.
     */
    Set <String> date_np = new LinkedHashSet<>();
	String trainname = null;

    /**
     * True only when the mobile or the Wi-Fi network reports connected; a null context or a
     * missing connectivity service gives false, and no other network type is checked.
     */
    public static final boolean isNetworkConnected(Context ctx) {
        if (ctx == null) {
            return false;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo internetType = connectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiType = connectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean mobile_internet = false;
                boolean wifi_internet = false;

                if (internetType != null)
                    mobile_internet = internetType.isConnected();
                if (wifiType != null)
                    wifi_internet = wifiType.isConnected();
                return mobile_internet || wifi_internet;
            }
        }
    }


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seatresult);
		back11 = (ImageView) findViewById(R.id.back11);
		// The back arrow behaves like the system back key.
		back11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		c = this;

		ll1 = (LinearLayout) findViewById(R.id.ll1);
		train = (TextView) findViewById(R.id.trainname);
		date = (TextView) findViewById(R.id.traindate);
		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		route = (Button) findViewById(R.id.route);
		list = (ListView) findViewById(R.id.list);
		p1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		dataAdapter = new DataAdapter(this);
		// createDatabase runs before open, and the adapter stays open until onDestroy closes it,
		// because each fetch looks up station names through it.
		dataAdapter.createDatabase();
		dataAdapter.open();
		prefs = getSharedPreferences(
                "com.obdero.irctc", MODE_PRIVATE);
        // Starts the first fetch, for the date already stored in the preferences, or asks for a
        // network first.
        networkconn();
        
	}

    public void route_data(View v)
    {
    	// After this, "traincode" holds the combined "name-code" string that RouteResult reads,
    	// built from the train number alone, so that it holds the same on every press; the seat
    	// requests take that number too.
    	prefs.edit().putString("traincode", (prefs.getString("trainname", "").trim() + "-" + trainNumber(prefs.getString("traincode", "")))).commit();
		startActivity(new Intent(this, RouteResult.class));
    }

    /**
     * The train number in a "traincode" value, which holds the number or "name-number": the
     * text after its last "-".
     */
    static String trainNumber(String traincode) {
        return traincode.substring(traincode.lastIndexOf("-") + 1).trim();
    }

    @SuppressLint("NewApi")
	public void fare_data(View v){
        try
        {
        	// With "withclass" set to "yes", the comma-separated "cl" list goes to the fare dialog
        	// as two separate ArrayList copies; otherwise the single class stored as "classopt" is
        	// passed. Any exception is dropped and no dialog opens.
        	if(prefs.getString("withclass","").equals("yes"))
            {
				List<String> list1=Arrays.asList(TextUtils.split(prefs.getString("cl", null), ","));
				List<String> list2= Arrays.asList(TextUtils.split(prefs.getString("cl", null), ","));

				DialogFragmentFareQuery.newInstance(c, new ArrayList<>(list1), new ArrayList<>(list2))
						.show(getSupportFragmentManager(), "Sample Fragment");
            }
            else
            {
            	// The class was chosen in the search form and stored as "classopt".
            	DialogFragmentFareQueryWithClass.newInstance(c, new ArrayList<String>(Arrays.asList(prefs.getString("classopt", ""))))
            			.show(getSupportFragmentManager(), "Sample Fragment");
            }
        }
        catch(Exception e)
        {
        	
        }
        
	}


    /**
     * Opens the login screen; the intent carries nothing from this screen.
     */
    public void ticket_data(View view) {
		startActivity(new Intent(this, Loginpage.class));
	}

    /**
     * Loads the page that starts at the last date shown. The set is walked to its end because a
     * LinkedHashSet gives no direct access to its last element; each value is yyyy-MM-dd, so the
     * split yields year, month and day in that order.
     */
    public void next(View view) {
		try {
            String data=null;
            String day = null, month = null, year = null ;
            Iterator<String> itr=date_np.iterator();
            while(itr.hasNext()){
                data=itr.next();
            }
            // With no dates loaded, data is still null here, so the split throws and the empty
            // catch leaves the screen as it was.
            String [] arr=data.split("-");
            day=arr[2];
            month=arr[1];
            year=arr[0];
            // These writes, not mdy, carry the date into the new task, since onPreExecute rebuilds
            // mdy from the stored day, month and year.
            prefs.edit().putString("day", day).commit();
            prefs.edit().putString("month", month).commit();
            prefs.edit().putString("year", year).commit();

            String dd = null, mm = null;
            // Pads a single digit, e.g. day "7" becomes "07"; dates from parseDateToyyyyMMdd
            // already have two digits and pass unchanged.
            if (day.trim().length() < 2) {
				dd = "0" + day;
			} else
				dd = day;

			if (month.trim().length() < 2) {
				mm = "0" + month;
			} else
				mm = month;
            mdy = dd + "-" + mm +"-"+ year;

            // On Honeycomb and later, executeOnExecutor on the thread pool runs the fetch in
            // parallel instead of queueing on the serial default executor; older releases only
            // have execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			new jsonstr().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    		} else {
    			new jsonstr().execute();
    		}

		} catch (Exception e) {
		}
	}

    
	/**
	 * Reloads the previous page; this needs more than one page of ten dates in date_np, and with
	 * ten or fewer it only shows a toast.
	 */
	public void prev(View view) {

		try {

            if (date_np.size()>10) {

                ArrayList<String> list = new ArrayList<>();
                list.addAll(date_np);

                // Step back one page. A page is ten dates from the date asked for, and next asks
                // from the last date shown, so pages overlap by one date. Keeping all but the last
                // 18 dates leaves the previous page's first date last, to load from: e.g. 19 dates
                // (two pages) leave the first one.
                int size=list.size();
                for(int i=size-1;i>size-19;i--){
                    list.remove(i);
                }

                // Clearing the set and refilling it from the trimmed list keeps the order, so the
                // date to load from is last; the fetch then adds back the page's other dates after
                // it.
                date_np.removeAll(date_np);
                date_np.addAll(list);
                list.removeAll(list);

                // From here the date is handled exactly as in next.
                String data=null;
                String day = null, month = null, year = null ;
                Iterator<String> itr=date_np.iterator();
                while(itr.hasNext()){
                    data=itr.next();
                    System.out.println("DATA::::===-- "+data);
                }
                String [] arr=data.split("-");
                day=arr[2];
                month=arr[1];
                year=arr[0];
                prefs.edit().putString("day", day).commit();
                prefs.edit().putString("month", month).commit();
                prefs.edit().putString("year", year).commit();

                String dd = null, mm = null;
                if (day.trim().length() < 2) {
                    dd = "0" + day;
                } else
                    dd = day;

                if (month.trim().length() < 2) {
                    mm = "0" + month;
                } else
                    mm = month;
                mdy = dd + "-" + mm +"-"+ year;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new jsonstr().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                } else {
                    new jsonstr().execute();
                }
            } else {
				Toast.makeText(c, "Minimum Availability", Toast.LENGTH_SHORT)
						.show();

			}
		} catch (Exception e) {
            // Any failure here is shown as the exception text in a long toast.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

    @SuppressLint("NewApi")
	public void networkconn() {
		if (!isNetworkConnected(SeatQueryResult.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
			builder.setMessage(
					"Unable to reach network\n\n" +
					"please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							networkconn();
						}
					})
					
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							finish();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new jsonstr().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			} else {
				new jsonstr().execute();
			}
		}
	}

    /**
     * One fetch of a page of availability. Each run gets fresh sa_date and sa_status lists, while
     * date_np is shared by every run; flag set to true marks a failure for onPostExecute.
     */
    public class jsonstr extends AsyncTask<String, Integer, String> {

        String url_trainno, url_class, url_source_code, url_destination_code,
    			url_source_name, url_destination_name, url_quota,url_train_name;
        boolean flag = false;
        ArrayList<String> sa_date = new ArrayList<String>();
        ArrayList<String> sa_status = new ArrayList<String>();
        String m, d;

		@Override
        protected void onPreExecute() {
            super.onPreExecute();

            p1.setVisibility(View.VISIBLE);
            // route_data stores "name-code" under "traincode"; the requests take the number.
            url_trainno = trainNumber(prefs.getString("traincode", "12963"));
            url_train_name = prefs.getString("trainname", "").trim();
            // The day is padded to two digits, e.g. "7" becomes "07"; a value of two or more
            // characters is kept as it is.
            if(!prefs.getString("day", "").trim().equalsIgnoreCase("")){
                if (Integer.parseInt(prefs.getString("day", "")) < 10
                        && prefs.getString("day", "").length() < 2)
                    d ="0" + prefs.getString("day", "");
                else if (Integer.parseInt(prefs.getString("day", "")) >= 10
                        || prefs.getString("day", "").length() >= 2) {
                    try {
                        d = prefs.getString("day", "");
                    } catch (Exception e) {
                        System.out.println("DATA::::===-- Exception:1: " + e.toString());
                        return;
                    }

                }

            }

            // The month is padded the same way and must be numeric, since parseInt runs on it
            // unchecked.
            if (Integer.parseInt(prefs.getString("month", "")) < 10
            		&& prefs.getString("month", "").length() < 2)
                m ="0" + prefs.getString("month", "");
            else
                m = prefs.getString("month", "");


            url_class = prefs.getString("classopt", "").trim();
            url_quota = prefs.getString("quata", "").trim();
            System.out.println("DATA::::===-- SRC:: " + prefs.getString("srccode", ""));
            System.out.println("DATA::::===-- DST:: " + prefs.getString("dstcode", ""));
            // E.g. day "7" and month "3" give "07-03-" followed by the year, the dd-MM-yyyy form
            // the request uses.
            mdy = d.trim() + "-" + m.trim() + "-" + prefs.getString("year", "").trim();
            url_source_code = prefs.getString("srccode", "").trim();
            // Station names serve only the header; if the lookup throws, or returns null so that
            // trim throws, the station code is shown instead.
            try {
                url_source_name = dataAdapter.getStationnameByCode(url_source_code).trim();
            } catch (Exception e) {
                url_source_name = url_source_code.trim();
            }
            url_destination_code = prefs.getString("dstcode", "").trim();
            try {
                url_destination_name = dataAdapter.getStationnameByCode(url_destination_code).trim();
            } catch (Exception e) {
                url_destination_name = url_destination_code.trim();
            }
            System.out.println("DATA::::===-- Date:: " + mdy);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONArray seatAvailability;
				// Both requests carry the same parameters: train number, date as dd-MM-yyyy, both
				// station codes, class and quota.
				String url = "https://api.indianrails.in/v1/seat?trainNo="
                        + url_trainno + "&dt="
						+ mdy + "&sourceStation=" + url_source_code.trim()
						+ "&destinationStation=" + url_destination_code.trim()
						+ "&class=" + url_class + "&quota=" + url_quota;

                String html = HttpHandler.get(SeatQueryResult.this, url);
				JSONObject root = null;
				// If parsing throws, root stays null, which also leads to the second request.
				try {
				    root = new JSONObject(html);
				} catch (Exception e) {}
				// fall back to the secondary endpoint when the primary one fails
				if(root == null || root.has("errorMessage")){
				    url = "https://backup.example/api/seat?trainNo="
                            + url_trainno + "&dt="
                            + mdy + "&sourceStation=" + url_source_code.trim()
                            + "&destinationStation=" + url_destination_code.trim()
                            + "&class=" + url_class + "&quota=" + url_quota;
                    html = HttpHandler.get(SeatQueryResult.this, url);
				}

                System.out.println("DATA::::===-- URL:: " + url);

				// A null body, a body holding "errorMessage" or any exception sets flag, so the
				// error dialog shows; html here is the second response whenever the fallback ran.
				if (html != null) {
				    root = new JSONObject(html);
					if(root.has("errorMessage")){
                        String data = root.getString("errorMessage");
                        // Only logs the message up to its first "-"; a message without one makes
                        // substring throw, which ends as a failure too.
                        System.out.println("DATA::::===-- D:: " + data.substring(0, data.indexOf("-")));
                        flag = true;
                    } else {
                        seatAvailability = root.getJSONArray("seatAvailability");
                        for (int i = 0; i < seatAvailability.length(); i++) {
                            JSONObject data_object = seatAvailability.getJSONObject(i);
                            // Each date arrives as dd-MM-yyyy and is stored as yyyy-MM-dd, the
                            // form next, prev and the row view expect; a date that fails to parse
                            // is stored as null.
                            sa_date.add(parseDateToyyyyMMdd(data_object.getString("date")));
                            sa_status.add(data_object.getString("status"));
                        }
                        // Dates already in date_np keep their place, so the date where two pages
                        // meet counts once.
                        date_np.addAll(sa_date);
                        flag = false;
                    }

                } else {
					flag = true;
				}
			} catch (Exception e) {
				flag = true;
                System.out.println("DATA::::===-- Exception:3: " + e.toString());
            }
			return null;
		}

        @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the spinner hides and a dialog offers Cancel, which closes the screen, or
			// Retry, which checks the network again and refetches the date still stored in the
			// preferences.
			if(flag){
			try {
				  p1.setVisibility(View.GONE);
				  new AlertDialog.Builder(SeatQueryResult.this)
                    .setTitle("Server Error")
                    .setMessage("Server is not responding. Please try again later.")
				    .setIcon(R.drawable.ic_notify)
                    .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                    .setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                networkconn();
                            }
                        }).create().show();
					return;
				} catch (Exception e) {
					return;
				}
			} else {
            try {
                // An empty response still yields a single "No Data" row, because the adapter
                // counts one row when it has no dates.
                SeatCustomAdapter adapter = new SeatCustomAdapter(SeatQueryResult.this, sa_date, sa_status, url_class);

                train.setText(url_train_name.trim() + " - " + url_trainno.trim());
                date.setText(mdy);
                from.setText(url_source_name.trim());
                to.setText(url_destination_name.trim());
                list.setAdapter(adapter);
				p1.setVisibility(View.GONE);
            } catch (Exception e) {
            }
			}
		}
	}

    /**
     * Converts dd-MM-yyyy to yyyy-MM-dd with English-locale formats; input that does not match
     * prints a stack trace and returns null.
     */
    public String parseDateToyyyyMMdd(String time) {
		String inputPattern = "dd-MM-yyyy";
		String outputPattern = "yyyy-MM-dd";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);
		Date date = null;
		String str = null;
		try {
			date = inputFormat.parse(time);
			str = outputFormat.format(date);
		} catch (ParseException e) {e.printStackTrace();}
		return str;
	}
    
    @Override
	public void onBackPressed() {
			super.onBackPressed();
	}

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        dataAdapter.close();
        super.onDestroy();
    }

    /**
     * One row per date, with its status and the class code; sa_date and sa_status are read at the
     * same index, so both lists must be equally long.
     */
    private class SeatCustomAdapter extends BaseAdapter {
        private Context activity;
        ArrayList<String> sa_date = new ArrayList<String>();
        ArrayList<String> sa_status = new ArrayList<String>();
        String class_code;

		public SeatCustomAdapter(Context con, ArrayList<String> sa_date,
                                 ArrayList<String> sa_status, String class_code) {
			activity = con;
			this.sa_date = sa_date;
			this.sa_status = sa_status;
			this.class_code = class_code;
		}

		@Override
		public int getCount() {
			// With no dates it reports one row, so the list shows "No Data" rather than staying
			// empty.
			if (sa_date.size() > 0) {
				return sa_date.size();
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private LayoutInflater inflater = null;

        public class ViewHolder {
            public TextView date;
            public TextView status1;
            public TextView class1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when none is offered for reuse; the ViewHolder in its tag
            // spares repeated findViewById calls.
            View vv = convertView;
            ViewHolder holder;
            if (convertView == null)


			{
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vv = inflater.inflate(R.layout.seatresult_row, null);
				holder = new ViewHolder();
				holder.date = (TextView) vv.findViewById(R.id.date);
				holder.status1 = (TextView) vv.findViewById(R.id.status1);
				holder.class1 = (TextView) vv.findViewById(R.id.class1);
				vv.setTag(holder);
            }

            else
                holder = (ViewHolder) vv.getTag();

            // The empty case writes only the date field of the single row.
            if (sa_date.size() <= 0) {
                holder.date.setText("No Data");
            } else {
                try {
                    // Turns yyyy-MM-dd into "dd MMM yyyy" in the default locale, e.g. day 7 of
                    // month 3 shows as "07 Mar" and the year in an English locale; if parsing
                    // fails, as for a null date, the raw value is shown.
                    holder.date
                            .setText(new SimpleDateFormat("dd MMM yyyy")
                                    .format(new SimpleDateFormat("yyyy-MM-dd")
                                            .parse(sa_date.get(position))));
                    holder.status1.setText(sa_status.get(position));
                    holder.class1.setText("Class - " + class_code);
                } catch (Exception e) {
                    holder.date.setText(sa_date.get(position));
                    holder.status1.setText(sa_status.get(position));
                    holder.class1.setText("Class - " + class_code);
                }
            }
			return vv;
		}
	}
    
}
