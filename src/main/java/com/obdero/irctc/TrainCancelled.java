/*
 * Shows a list of cancelled trains read from a railway enquiry web page. onCreate finds the views
 * and calls networkconn, which either starts the POST request in jsondata or shows a dialog that
 * rechecks the connection or closes the screen. The response HTML is parsed with Jsoup into one
 * map of four strings per train, and the inner ListData adapter binds those maps to rows. The list
 * rowdata and the per-row string fields are written by the response listener and read by the
 * adapter. The options menu offers sharing, an about box, feedback mail and store links, and both
 * back and up close the screen with a slide animation.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import videomaker.livetrainstatus.R;

public class  TrainCancelled extends AppCompatActivity {
	ListView list;
	ProgressBar p1;
	TextView tit;
	SharedPreferences prefs;
	/**
	 * Filled only by the response listener; ListData holds this same list object and reads it.
	 */
	List<HashMap<String, String>> rowdata;
	/**
	 * Hold the cells of the row being parsed; they are never reset between rows, so a row lacking
	 * a cell keeps the previous row's value for it.
	 */
	String trainno, source, destination, starttime, title;
	String src;


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must provide the toolbar, progressBar1, title and list ids looked up below.
		setContentView(R.layout.listview);

		//  color the status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// The status bar colour only takes effect when the translucent flag is cleared and the
			// window draws the system bar backgrounds, and setStatusBarColor exists only from
			// Lollipop on.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
		}
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		// getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
		// must come after it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Train Cancelled");

		p1 = (ProgressBar) findViewById(R.id.progressBar1);
		tit = (TextView) findViewById(R.id.title);
		list = (ListView)findViewById(R.id.list);
		prefs = getSharedPreferences("com.railway.irctc",
				MODE_PRIVATE);

		// Must exist before networkconn, because the response listener appends to it.
		rowdata = new ArrayList<HashMap<String, String>>();


		// Runs last, after the views are found, because jsondata shows p1 at once and the response
		// writes to tit and list.
		networkconn();
	}


	//////////////////////////////Checking Connection Service //////////////////////////////
	@SuppressLint("NewApi")
	public void networkconn(){
		// The dialog cannot be dismissed, so the user must choose: Yes calls this method again,
		// which shows a fresh dialog while still offline; No closes the activity.
		if(isNetworkConnected(TrainCancelled.this)){
			jsondata();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(TrainCancelled.this);
			builder.setMessage("Unable to reach network\n\n"+"please connect your device to internet?")
					.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					networkconn();
				}
			})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {

							TrainCancelled.this.finish();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/////////////check network working status//////////////
	public final static boolean isNetworkConnected(Context context) {
		// Only the mobile and Wi-Fi network types are checked, so a connection of any other type
		// counts as offline; for example Wi-Fi connected with no mobile info returns true.
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;

		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobile = false;
		boolean isWifi = false;
		if (null != mobileNetwork)
			isMobile = mobileNetwork.isConnected();
		if (null != wifiNetwork)
			isWifi = wifiNetwork.isConnected();
		return (isMobile || isWifi);
	}

	////////////////////////////////////data retrieval part/////////////////////////////////////////

	public void jsondata() {
		// Stays visible until either listener hides it.
		p1.setVisibility(View.VISIBLE);

		// The URL's query selects the exception list, while getParams below supplies the POST form
		// body.
		StringRequest reqdata = new StringRequest(Request.Method.POST,"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC" ,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					System.out.println("response:::::::::::::::::::::::::::"+response);

					Document listdata = Jsoup.parse(response.toString());
					// Takes the fourth table with class tableBorder300; with fewer such tables
					// get(3) throws and the catch below leaves the list empty.
					Elements pagecontent = listdata.select("table.tableBorder300");
					Elements schedule = pagecontent.get(3).select("tr");
					// count splits the rows: the first gives the page title, the second is skipped
					// as a header, and every later row is a train.
					int count = 0;
					Iterator<Element> trainchedule = schedule.iterator();
					while (trainchedule.hasNext()) {
						Element trainrow = trainchedule.next();
						Iterator<Element> trainone = trainrow.select("td").iterator();

						if (count == 0) {
							title = trainrow.text();
							count++;
						} else if (count == 1) {
							count++;
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							int cnt = 0;
							// cnt is the cell index: cell 0 gives the number from its span, the
							// name from its link and the route from its font, split at '-', so
							// "AAA-BBB" yields source "AAA" and destination "BBB"; cell 2 gives
							// the start time and other cells are ignored.
							while (trainone.hasNext()) {

								Element trainonedata = trainone.next();
								switch (cnt) {
									case 0: {
										trainno = trainonedata.select("span").get(0).text() + " (" + trainonedata.select("a").get(0).text() + ")";
										String[] cds = trainonedata.select("font").get(0).text().split("-");
										source = cds[0];
										// A route text with no '-' leaves cds with one element, so
										// this throws and ends the whole parse in the catch.
										destination = cds[1];
										break;
									}

									case 2:
										starttime = trainonedata.text();
										break;
								}
								cnt++;
							}
							map.put("trainno", trainno);
							map.put("source", source);
							map.put("destination", destination);
							map.put("starttime", starttime);

							rowdata.add(map);
						}
					}
					tit.setText(title);
					// Volley delivers responses on the main thread, so the views can be set here
					// directly.
					list.setAdapter(new ListData(TrainCancelled.this, rowdata));
					p1.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					p1.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error is only logged; no retry is offered on this screen.
				Log.e("error:", error.toString());
				p1.setVisibility(View.GONE);

			}
		})
		{

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("st", "Cancelled Trains");
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(reqdata, "cancelled_obj_req");
	}



	/**
	 * Adapter over the list it is given, binding the four keys of each map to a cancelled_row
	 * view.
	 */
	public class ListData extends BaseAdapter {
		Context con;
		List<HashMap<String, String>> row;
		LayoutInflater inflater;
		SharedPreferences prefs;

		public ListData(Context c, List<HashMap<String, String>> rowdata) {
			try {
				this.row = rowdata;
				this.con = c;

				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.con.getSharedPreferences("com.railway.irctc",
						MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getCount() {
			return row.size();
		}


		/**
		 * Returns the position itself, not the row map, as does getItemId.
		 */
		public Object getItem(int position) {
			return position;
		}


		public long getItemId(int position) {
			return position;
		}


		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused and only a null convertView is inflated.
			if (convertView == null) {
				try {
					v = inflater.inflate(R.layout.cancelled_row, null);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			TextView tno = (TextView) v.findViewById(R.id.trainNumber);
			TextView source = (TextView) v.findViewById(R.id.Source);
			TextView destination = (TextView) v.findViewById(R.id.Destination);
			TextView starttime = (TextView) v.findViewById(R.id.starttime);

			// A key absent from the map gives null, which shows as empty text.
			tno.setText(row.get(position).get("trainno"));
			source.setText(row.get(position).get("source"));
			destination.setText(row.get(position).get("destination"));
			starttime.setText(row.get(position).get("starttime"));

			return v;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_main must contain action_share with a ShareActionProvider, since its provider is
		// used without a null check.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);

		// Fetch ShareActionProvider and give it the share intent
		ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(item);
		mShareActionProvider.setShareIntent(createShareIntent());
		return true;
	}

	/**
	 * Builds a plain-text send intent carrying a subject and a promotional message with the store
	 * link.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Railway Times");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Railway Times Rail app provides the customers of Indian Railways services with lot of "
								+ "useful information Fares, Distance, Approximate Travel time, stations in between with change"
								+ " over station and the route map with plotting of the route on the map."
								+ " \n\n  download from  http://play.google.com/store/apps/details?id=com.obdero.irctc");
		shareIntent.setType("text/plain");
		return shareIntent;
	}

	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		// finish comes before overridePendingTransition so the slide animation applies to this
		// closing.
		finish();
		overridePendingTransition(R.anim.righ_in, R.anim.left_out);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// The up arrow enabled in onCreate arrives here and closes the screen with the same
			// animation as back.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.righ_in, R.anim.left_out);
				return true;

			case R.id.action_about:

				// The dialog has no buttons, so it is closed by back or a touch outside.
				AlertDialog aboutDialog = new AlertDialog.Builder(TrainCancelled.this)
						.setTitle("About Us")
						.setMessage(
								"Railway Times Rail app provides the customers of Indian Railways services with lot of "
										+ "useful information Fares, Distance, Approximate Travel time, stations in between with change"
										+ " over station and the route map.\n\nWe would love to hear from you about our app feedback."
										+ "Please write to us at feedback@mail.example ")
						.create();

				aboutDialog.show();

				return true;

			case R.id.action_feedback:
				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to mail apps; if none exists the
				// toast below is shown instead.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@mail.example" });
				email.putExtra(Intent.EXTRA_SUBJECT, "Railway Times Feedback");
				email.putExtra(Intent.EXTRA_TEXT, "");
				email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(Intent.createChooser(email, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(),
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.action_moreapps:
				// Opens the store's publisher search through the market scheme.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:Example+Studio")));
				return true;
			case R.id.action_rate:
				// Opens this app's own store page, found by package name.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + this.getPackageName())));
				return true;

			default:
				// Any other item is left to the default handling.
				return super.onOptionsItemSelected(item);
		}

	}


}
