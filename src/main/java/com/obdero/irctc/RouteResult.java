/*
 * Shows the stop-by-stop schedule and running days of one train. onCreate may load an interstitial
 * ad, wires the views and calls networkconn, which either asks the user to connect or starts
 * ProgressAsyncTask. That task's onPostExecute reads the stored train text from preferences,
 * splits it into name and number and sends a GET request. The response listener fills data with
 * day tokens and rowdata with one map per stop, highlights the matching day views and hands
 * rowdata to RouteResultListData. A failed request or parse ends in a Server Error dialog whose
 * Retry runs networkconn again.
 */
package com.obdero.irctc;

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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

import videomaker.livetrainstatus.R;

public class RouteResult extends AppCompatActivity
{
	ImageView back10;
	ListView list;
	TextView train;
	TextView mon, live_status, tue, wed, thu, fri, sat, sun;
	/**
	 * Day tokens such as MON or WED from the response's daysRunning text; emptied before each
	 * request.
	 */
	ArrayList<String> data = new ArrayList<String>();
	String train_name, nameTrain = "";
	Element table = null;
	Element tab;
	AVLoadingIndicatorView p1;
	/**
	 * traincode starts empty and holds the bare train number only after onPostExecute has parsed
	 * the stored preference.
	 */
	String traincode = "", trainname = null;
	SharedPreferences prefs;
	/**
	 * One map per stop keyed by the KEY_ constants; the same list object goes to the adapter, so
	 * it is only cleared and refilled, never replaced.
	 */
	List<HashMap<String, String>> rowdata;
	/**
	 * These keys must equal the constants RouteResultListData reads back from each map.
	 */
	static final String KEY_STATION = "station";
	static final String KEY_ARRIVAL = "arrival";
	static final String KEY_DEPARTURE = "departure";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_HALT = "halt";
	static final String KEY_PLATFORM = "platform";
	static final String KEY_DAY = "day";
	
	RelativeLayout relativeLayout;
	private InterstitialAd interstitialAdFB;
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeresult);
		// The ad is requested only when a launching screen has set its static flag, e.g.
		// RouteSchedule.submit sets fb_route_show before starting this activity.
		if(RouteSchedule.fb_route_show || Traincancelled_pager.fb_trainc_show || TrainRescheduled.fb_res_show || TrainDiverted.fb_traind_show)
		{
		interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial ad displayed callback
				Log.e("TAG", "Interstitial ad displayed.");
			}
			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
				Log.e("TAG", "Interstitial ad dismissed.");
				
				// Clearing all four flags makes later openings skip the ad until a launching
				// screen sets a flag again.
				RouteSchedule.fb_route_show = false;
				Traincancelled_pager.fb_trainc_show = false;
				TrainRescheduled.fb_res_show = false;
				TrainDiverted.fb_traind_show = false;
			}
			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
				Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
			}
			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed
				Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
				// Show the ad
				interstitialAdFB.show();
			}
			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
				Log.d("TAG", "Interstitial ad clicked!");
			}
			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
				Log.d("TAG", "Interstitial ad impression logged!");
			}
		});
		interstitialAdFB.loadAd();
		}
	
		
		back10 = (ImageView) findViewById(R.id.back10);
		back10.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onBackPressed();
				
			}
		});
		
				
		train = (TextView) findViewById(R.id.trainname);
		mon = (TextView) findViewById(R.id.mon);
		tue = (TextView) findViewById(R.id.tue);
		wed = (TextView) findViewById(R.id.wed);
		thu = (TextView) findViewById(R.id.thu);
		fri = (TextView) findViewById(R.id.fri);
		sat = (TextView) findViewById(R.id.sat);
		sun = (TextView) findViewById(R.id.sun);
		
		live_status = (TextView) findViewById(R.id.Live_Status);
	    live_status.setOnClickListener(new View.OnClickListener()
	      {
		
			@Override
			public void onClick(View v)
			{
				// traincode is empty until a response is parsed, and live_status is made visible
				// only on that success path.
				Intent i = new Intent(RouteResult.this, LiveStatusResult.class);
				i.putExtra("src", traincode);
				startActivity(i);	
			}
		    });
		
		list = (ListView) findViewById(R.id.list);
		
		p1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);	
		rowdata = new ArrayList<HashMap<String, String>>();
		// The same preference file RouteSchedule writes; onPostExecute reads its traincode entry.
		prefs = this.getSharedPreferences("com.obdero.irctc",Context.MODE_PRIVATE);	
		
		// Loading starts only here and from Retry; onResume fetches nothing, so returning to this
		// screen does not refresh it.
		networkconn();
	}
	

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() 
	{
		// The ad field stays null when no launching flag was set, hence the check.
		if (interstitialAdFB != null) interstitialAdFB.destroy();
		super.onDestroy();
	}
	

	/**
	 * Entry point for loading, called from onCreate and every Retry button. Offline, it shows a
	 * non-cancelable dialog whose Yes calls networkconn again, showing another dialog if still
	 * offline, and whose No closes the screen.
	 */
	public void networkconn()
	{
		if (!isNetworkConnected(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
			       .setCancelable(false)
			       .setPositiveButton("Yes",new DialogInterface.OnClickListener()
			        {
			           public void onClick(DialogInterface dialog, int id)
			           {
			        	   networkconn();
			           }
			  
			        })
			       .setNegativeButton("No",new DialogInterface.OnClickListener()
			        {
			           public void onClick(DialogInterface dialog, int id)
			           {
			        	   finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();			
			
		} 
		else 
		{
			// From API 11 plain execute() runs tasks one at a time, so the thread-pool executor is
			// asked for explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				new ProgressAsyncTask().execute();
		}
	}
	
	/**
	 * True when the mobile or the Wi-Fi network reports connected; only these two types are
	 * queried, and a null context or missing service gives false.
	 */
	public static final boolean isNetworkConnected(Context context)
	{
		if (context == null)
			return false;
		ConnectivityManager mConnMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnMgr == null)
			return false;

		NetworkInfo mobile = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isConnected = false;
		isConnected = (mobile != null ? mobile.isConnected() : false)
				|| (wifi != null ? wifi.isConnected() : false);

		return isConnected;
	}
	
	/**
	 * doInBackground returns null at once; the work happens in onPostExecute on the UI thread,
	 * which queues a Volley request whose callbacks Volley delivers on the main thread, so they
	 * can touch views directly.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> 
	{
		 boolean flag = false;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The spinner is hidden again on success, on a parse failure, on a request error and
			// when onPostExecute throws.
			p1.setVisibility(View.VISIBLE);
			// A retry follows only a failed parse, before any adapter holds rowdata.
			rowdata.clear();
			// data must start empty because the parse loop prints data.get(j) using the token
			// index j.
			data.clear();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			return null;
			}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				 // stored value has the form "<name> - <number>"; without "-" it is taken as the number
				 traincode = prefs.getString("traincode", "12963");
				 System.out.println("ABC:: :: traincode:: "+traincode);				 
				 // For "Name - 12963", lastIndexOf("-") is 5, so nameTrain is "Name"; for "12963"
				 // it is -1, Math.max clamps it to 0 and nameTrain is empty.
				 nameTrain = traincode.substring(0, Math.max(0, traincode.lastIndexOf("-"))).trim();
				 System.out.println("ABC:: :: nameTrain:: "+nameTrain);
				 // Starts one past the same index: "Name - 12963" gives substring(6), "12963";
				 // with no "-" it starts at 0 and keeps the whole text.
				 traincode = traincode.substring(traincode.lastIndexOf("-")+1, traincode.length()).trim();
				 System.out.println("ABC:: :: Traincode :: "+traincode);				 
				 String url = "http://api.indianrails.in/newtrainschedule?trainNum="+traincode;
				 System.out.println("ABC:: :: URL:: "+url);				 
				 StringRequest strReq = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() 
			     {
						@Override
						public void onResponse(String response)
						{
							try
							{
								System.out.println("ABC:: :: response:::::::::::::"+ response);
								 
								JSONObject json = new JSONObject(response);
								
								// Keeps the text after the first ": " and before any second one,
								// e.g. "X: MON WED" gives "MON WED". Text without ": " throws
								// ArrayIndexOutOfBoundsException, which the catch below turns into
								// the Server Error dialog.
								String days = json.getString("daysRunning").split(": ")[1];
								
								String[] daysArr = days.split(" ");
								
								for (int j = 0; j < daysArr.length; j++) 
								{
									data.add(daysArr[j].trim());
									System.out.println("ABC:: :: data:::"+ data.get(j));
								}
								
								System.out.println("ABC:: :: data.size(background)::: "+ data.size());
								JSONArray jarr = json.getJSONArray("scheduleData");
								
								// getString throws JSONException when any of the seven fields is
								// missing, so one incomplete stop fails the whole parse.
								for (int k = 0; k < jarr.length(); k++)
								{
									JSONObject jt = jarr.getJSONObject(k);

									HashMap<String, String> map = new HashMap<String, String>();
									map.put(KEY_STATION, jt.getString("stationName"));
									map.put(KEY_ARRIVAL, jt.getString("arrivalTime"));
									map.put(KEY_DEPARTURE, jt.getString("departureTime"));
									map.put(KEY_DISTANCE, jt.getString("distance"));
									// The halt column is filled from avgDelay.
									map.put(KEY_HALT, jt.getString("avgDelay"));
									map.put(KEY_PLATFORM, jt.getString("platform"));
									map.put(KEY_DAY, jt.getString("day"));
									rowdata.add(map);
								}
								// The heading is replaced only when the stored text had a name
								// before "-"; a bare number leaves the layout's text.
								if (!nameTrain.equals(""))
								{
									train.setText(nameTrain + " - " + traincode);
									
								}
								live_status.setVisibility(View.VISIBLE);
								// Each token lights at most one day view; unmatched tokens are
								// ignored, and days never matched keep the layout's look.
								for (int l = 0; l < data.size(); l++) 
								{
									if (data.get(l).equalsIgnoreCase("MON") )
									{
										mon.setBackgroundResource(R.drawable.ovel_green);
										mon.setTextColor(getResources().getColor(R.color.white));
									}
									else if (data.get(l).equalsIgnoreCase("TUE") )
										{
										tue.setBackgroundResource(R.drawable.ovel_green);
										tue.setTextColor(getResources().getColor(R.color.white));
									}

									 else if (data.get(l).equalsIgnoreCase("WED") )
									{
										wed.setBackgroundResource(R.drawable.ovel_green);
										wed.setTextColor(getResources().getColor(R.color.white));
									}

								 	else if (data.get(l).equalsIgnoreCase("THU") )
									{
										thu.setBackgroundResource(R.drawable.ovel_green);
										thu.setTextColor(getResources().getColor(R.color.white));
									}
								 	else if (data.get(l).equalsIgnoreCase("FRI") )
								 	{
								 		fri.setBackgroundResource(R.drawable.ovel_green);
								 		fri.setTextColor(getResources().getColor(R.color.white));
								 	}
								 	 else if (data.get(l).equalsIgnoreCase("SAT") )
								 	{
									 	sat.setBackgroundResource(R.drawable.ovel_green);
									 	sat.setTextColor(getResources().getColor(R.color.white));
								 	}
								 	else if (data.get(l).equalsIgnoreCase("SUN") )
								 	{
								 		sun.setBackgroundResource(R.drawable.ovel_green);
								 		sun.setTextColor(getResources().getColor(R.color.white));
								 	}
								}
								RouteResultListData adapter = new RouteResultListData(RouteResult.this, rowdata);
								Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
								list.setAdapter(adapter);
								Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
								p1.setVisibility(View.GONE);

							}
							catch(Exception e)
							{
								p1.setVisibility(View.GONE);
								// If the dialog cannot be shown, a Toast is the fallback and its
								// own failure is ignored.
								try
								{
								new AlertDialog.Builder(RouteResult.this)
						          
						        .setTitle("Server Error")
						        .setMessage("Server is not responding. Please try again later.")
						        .setIcon(R.drawable.ic_notify)
						        .setNegativeButton("Cancel",  new DialogInterface.OnClickListener() 
						        {

						    		@Override
						    		public void onClick(DialogInterface arg0, int arg1) 
						    		{
						    			finish();							    			
						    		}
								})
						        .setPositiveButton("Retry", new DialogInterface.OnClickListener()
						        {

						    		@Override
						    		public void onClick(DialogInterface arg0, int arg1) 
						    		{
						    			networkconn();						    			
						    		}
								}).create().show();  
								}
								catch(Exception e2)
								{
									try
									{
									Toast.makeText(RouteResult.this, "Server is not responding. Please try again later.", Toast.LENGTH_LONG).show();
									}
									catch(Exception e3)
									{}
								}
							}
						}
			}, new Response.ErrorListener()
			{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							try
							{
							p1.setVisibility(View.GONE);
							new AlertDialog.Builder(RouteResult.this)
					          
					        .setTitle("Server Error")
					        .setMessage("Server is not responding. Please try again later.")
					        .setIcon(R.drawable.ic_notify)
					        .setNegativeButton("Cancel",  new DialogInterface.OnClickListener()
					        {

					    		@Override
					    		public void onClick(DialogInterface arg0, int arg1)
					    		{
					    			finish();							    			
					    		}
							})
					        .setPositiveButton("Retry", new DialogInterface.OnClickListener()
					        {

					    		@Override
					    		public void onClick(DialogInterface arg0, int arg1) 
					    		{
					    			networkconn();						    			
					    		}
							}).create().show();
							}
							catch(Exception e2)
							{
								try
								{
								Toast.makeText(RouteResult.this, "Server is not responding. Please try again later.", Toast.LENGTH_LONG).show();
								}
								catch(Exception e3)
								{}
							}
							
							
						}
			});
			AppController.getInstance().addToRequestQueue(strReq,"cancelled_obj_req");
		  }
		  catch (Exception e)
		  {
			// Reached if building or queuing the request throws; only the spinner is hidden and no
			// dialog is shown.
			p1.setVisibility(View.GONE);
		  }
		}	
	
	}

}
