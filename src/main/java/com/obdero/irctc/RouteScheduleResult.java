/*
 * Fetches a train's route from the Indian Railways schedule page and lists it. onCreate builds the
 * views and the empty rowdata, then networkconn either asks the user to connect or starts
 * ProgressAsyncTask. The task posts the train name from the "trainname" extra, parses the first
 * bordered table into maps in rowdata and records failure in its flag. onPostExecute then shows a
 * retry dialog or binds rowdata to RouteScheduleListData. rowdata is written on the background
 * thread and read on the UI thread only after the task finishes.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import videomaker.livetrainstatus.R;

public class RouteScheduleResult extends AppCompatActivity
{
	LinearLayout ll1;
	Document doc;
	Element table;	
	ListView list;
	String srccode, dstcode;
	/**
	 * Created once in onCreate and only appended to by the task, so each run that gets past the
	 * header rows adds its rows to those already present.
	 */
	List<HashMap<String, String>> rowdata;
	String src, dst;
	int day, month;
	/**
	 * Keys must match RouteScheduleListData's, which reads each row map with the same strings.
	 */
	static final String KEY_TRAIN = "stationname";
	static final String KEY_FROM = "from";
	static final String KEY_TO = "to";
	RelativeLayout relativeLayout;
	AVLoadingIndicatorView progressBar;
    SharedPreferences prefs;
    
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainschedule);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Route Details");

		ll1 = (LinearLayout)findViewById(R.id.ll1);
		list = (ListView) findViewById(R.id.list);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		prefs = this.getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
		rowdata = new ArrayList<HashMap<String, String>>();
		// Must come after the list, progress bar and rowdata are assigned, because the task
		// touches all three.
		networkconn();
	}

	@SuppressLint("NewApi") 
	public void networkconn()
	{
		// "Yes" re-runs this check and shows the dialog again while still offline; "No" closes the
		// screen.
		if(isNetworkConnected(this) == false)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			alertbox.setMessage("Unable to reach network\n\nplease connect your device to internet?")
			.setCancelable(false)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					networkconn();
				}
			}).setNegativeButton("No",
					new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			AlertDialog alert = alertbox.create();
			alert.show();
		}
		else
		{
			// On newer platforms this runs on the shared thread pool instead of the serial
			// executor; the "" argument is ignored by doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				new ProgressAsyncTask().execute();
		}
	}

	/**
	 * True only when the mobile or Wi-Fi network reports connected; a null context or missing
	 * connectivity service gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkConnected(Context context)
	{
		if(context == null)
			return false;
		else
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivity == null)
				return false;
			else
			{
				NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isMobileConnected = false;
				boolean isWifiConnected = false;

				if(mobile != null)
					isMobileConnected = mobile.isConnected();

				if(wifi != null)
					isWifiConnected = wifi.isConnected();

				if(isMobileConnected || isWifiConnected)
					return true;
				else
					return false;
			}
		}
	} 

	public class ProgressAsyncTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Set on the background thread when the page cannot be parsed, and read in onPostExecute
		 * to choose between the error dialog and the list.
		 */
		boolean flag = false;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Stays null when the request fails, since that exception is swallowed; the select
			// below then throws and the second catch sets flag.
			Document document = null;
			try 
			{
				// Posts the train name as form field lccp_trnname and waits up to 15000 ms for the
				// reply.
				document = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi")
						.header("Host", "www.indianrail.gov.in")
						.header("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
						.header("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						.header("Accept-Language","en-us,en;q=0.5")
						.header("Accept-Encoding","gzip, deflate")
						.header("Connection","keep-alive")
						.header("Content-Type","application/x-www-form-urlencoded")
						.referrer("http://www.indianrail.gov.in/train_Schedule.html")
						.timeout(15000)
						.data("lccp_trnname",getIntent().getStringExtra("trainname"))
						.data("getIt","Get Schedule").post();
			}catch (Exception e) {}
			try 
			{
				// When no table has that class, get(0) throws and the catch below marks the run as
				// failed.
				table = document.select("table.table_border_both").get(0);
				if(table == null)
					flag = true;
				else
				{
					Elements rows = table.select("tr");
					int position = 0;
					for(Element row : rows)
					{
						Elements td = row.select("td");
						// skip the two header rows
						if(position < 2)
						{
							position++;
							continue;
						}
						int cellposition = 0;
						HashMap<String, String> data = new HashMap<String, String>();
						String trainNo = null, departure=null, arrival=null;
						for(Element col : td)
						{
							// Cells are read in pairs with the second cell first in the output:
							// cells a, b, c, d, e, f give stationname "a b", from "d c" and to "f
							// e".
							switch(cellposition++)
							{
							case 0:
								trainNo = col.text();
								break;
							case 1:
								data.put(KEY_TRAIN, trainNo+" "+col.text());
								break;
							case 2:
								departure = col.text();
								break;
							case 3:
								data.put(KEY_FROM, col.text()+" "+departure);
								break;
							case 4:
								arrival = col.text();
								break;
							case 5:
								data.put(KEY_TO, col.text()+" "+arrival);
								break;
							}
						}
						rowdata.add(data);
					}
				}
			}
			catch (Exception e) { flag = true; }
			// The result is unused; onPostExecute reads flag instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try 
			{
				if(flag)
				{
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(RouteScheduleResult.this);
					mBuilder.setTitle("Server Error")
					.setMessage("Server is not responding. Please try again later.")
					.setIcon(R.drawable.ic_notify)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							finish();
						}
					})
					.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Retry goes through networkconn again, so connectivity is rechecked
							// and a new task appends to the same rowdata.
							networkconn();
						}
					}).create().show();
				}
				else
				{
					RouteScheduleListData adapter = new RouteScheduleListData(RouteScheduleResult.this, rowdata);
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					list.setAdapter(adapter);
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
				}
				// Reached in both branches, so the progress bar hides whether the list or the
				// error dialog is shown.
				progressBar.setVisibility(View.GONE);
			}
			catch (Exception e){}
		}
	}
}
