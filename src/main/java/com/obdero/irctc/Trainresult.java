/*
 * Finds the trains between two chosen stations and shows them in a list, one row per train with
 * its times, weekday and class colour flags, and its fares. onCreate reads the stations from the
 * intent and the stored day and month from preferences, then networkconn checks connectivity and
 * starts a ProgressAsyncTask. That task fills the activity's rowdata and classarray lists and its
 * own fares list in lockstep, so index i of all three describes the same train. Its source is
 * either a JSON service or one of two scraped HTML forms, chosen by the stored DATA_FETCHING flag
 * and by whether the "day" extra is "ZZ", meaning no travel date. onPostExecute then hands the
 * lists to the adapter or offers a Retry dialog that runs the same sequence again.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import videomaker.livetrainstatus.R;

public class Trainresult extends AppCompatActivity {
	TextView from, to;// header
	LinearLayout ll1;//header
	ListView list;
	AVLoadingIndicatorView progressBar;
	/**
	 * One map per shown train, keyed by the KEY_ constants below; the background task fills it and
	 * the adapter reads it, with classarray holding that train's class labels at the same index.
	 */
	List<HashMap<String, String>> rowdata;
	/**
	 * src and dst end up as the station codes sent to every source: the text after the first "-"
	 * of the "src" and "dst" extras.
	 */
	String src, dst,srccode,dstcode;
	ArrayList<ArrayList<String>> classarray;
	ImageView back9;
	Document doc;
	RelativeLayout relativeLayout;
	/**
	 * Opened in onCreate on the "com.obdero.irctc" file; it supplies the day, month, year and
	 * classopt strings read here and receives the fare station names and the DATA_FETCHING flag.
	 */
	SharedPreferences prefs;
	/**
	 * Result table of a scraped page; it is held on the activity rather than inside the task.
	 */
	Element table;
	/**
	 * Keys of each row map in rowdata, which the adapter reads through the same constants.
	 */
	static final String KEY_TRAIN_NAME = "stationname";
	static final String KEY_DEP = "departure";
	static final String KEY_ARR = "arrivel";
	static final String KEY_TRA = "travel";
	static final String KEY_PANTRY="pantry";
	static final String KEY_SPEED="speed";
	static final String KEY_DISTANCE="distance",
			KEY_TIME="time", KEY_TRAIN_CODE = "traincode";
	
	/**
	 * Weekday keys hold a colour per row: "red" or "green" from the JSON flags, or the font colour
	 * attribute copied from the scraped page.
	 */
	static final String KEY_MON_COLOR = "Mon";
	private InterstitialAd interstitialAdFB;

	static final String KEY_WED_COLOR = "Wed";//3
	static final String KEY_THU_COLOR = "Thu";//4

	static final String KEY_SUT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";
	static final String KEY_DATE = "date";
	static final String KEY_MONTH = "month";
	static final String KEY_FRI_COLOR = "Fri";//5
	static final String KEY_TUE_COLOR = "Tue";//2
	/**
	 * Class keys are "green" when the train has that class and "red" when it does not; the JSON
	 * path reads them from an eight-flag string, the scraping paths from one cell per class, where
	 * "-" means none.
	 */
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_3E_COLOR = "color_3e";
	/**
	 * day and month are parsed from the stored preference strings in onCreate and are the starting
	 * date of each row; recheak counts scraping attempts that found no result table.
	 */
	int day, month, recheak=0;

	public static final String SHARED_PREF_NAME = "railway_app";
	/**
	 * Preference key of a boolean that picks the data source: true, which is also the default when
	 * it is absent, means the JSON service, and false means the scraped pages.
	 */
	public String DATA_FETCHING = "data_fetching";

	@Override
	protected void onDestroy() {
		// The ad object exists only when onCreate created it, hence the null check before
		// releasing it.
		if (interstitialAdFB != null) interstitialAdFB.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainresult);
		// The ad is requested only while TrainFare.fb_fair_show is set.
		if (TrainFare.fb_fair_show) {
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
					// Clearing the flag stops later visits to this screen from requesting the ad
					// for as long as it stays false.
					TrainFare.fb_fair_show = false;
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Ad error callback
					Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
				}

				// show is called from the load callback, so the ad appears whenever loading
				// finishes, even while the search is still running.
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
			// Loading is asynchronous; onAdLoaded above shows the ad when it arrives.
			interstitialAdFB.loadAd();
		}
		back9= (ImageView) findViewById(R.id.back9);
		back9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		list = (ListView) findViewById(R.id.list);
		from.setText(getIntent().getStringExtra("src"));
		to.setText(getIntent().getStringExtra("dst"));

		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");
		// The untrimmed names are kept for the fare preferences written below.
		final String source = src;
		final String destination = dst;
		try {
  		// Keeps the trimmed text after the first "-": "Some Station - ABC" gives "ABC". With no
  		// "-", indexOf returns -1, so the whole string is kept. A missing extra throws here and
  		// ends in the toast below, with no search started.
  		src = src.substring(src.indexOf("-") + 1, src.length()).trim();
		dst = dst.substring(dst.indexOf("-") + 1, dst.length()).trim();

		 // Each put uses its own editor, and commit writes it synchronously on the main thread.
		 prefs=getSharedPreferences("com.obdero.irctc",Context.MODE_PRIVATE);
			prefs.edit().putString("fare_source_name",source).commit();
			prefs.edit().putString("fare_destination_name",destination).commit();


			// The stored day and month must be whole numbers; the empty default makes parseInt
			// throw, which skips the search and shows the toast.
			day = Integer.parseInt(prefs.getString("day",""));
			month = Integer.parseInt(prefs.getString("month",""));
			System.out.println("Date: " + day + "Month: " + month);

		// Both lists must exist before networkconn, because onPreExecute clears them and the task
		// appends to them.
		rowdata = new ArrayList<HashMap<String, String>>();

		classarray = new ArrayList<ArrayList<String>>();
		networkconn();
		}
		catch (Exception e){
			// Any failure in this block, whether a missing extra or an unparsable stored date,
			// ends here and leaves the list empty.
			Toast.makeText(this, "please selelct station from list", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("NewApi")
	public void networkconn() {
		// Offline: a non-cancelable dialog where Yes calls this method again, so the check repeats
		// until a network is found or the user picks No, which closes the activity.
		if (Trainresult.isNetworkConnected(Trainresult.this) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Trainresult.this);
			builder.setMessage("Unable to reach network\n" + "\n" + "please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							networkconn();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			// From Honeycomb on, the thread-pool executor lets this task run in parallel with
			// other tasks instead of queuing behind them on the serial default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			else

				new ProgressAsyncTask().execute();

		}
	}

	/**
	 * Returns true if either the Wi-Fi or the mobile network reports connected; other network
	 * types are not checked. A null context or a missing connectivity service gives false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnected = false;
		if (wifi != null)
			isConnected = wifi.isConnected();
		boolean isMoblieConnected = false;
		if (mobile != null)
			isMoblieConnected = mobile.isConnected();

		return isConnected || isMoblieConnected;
	}

	


	/**
	 * Runs one search: onPreExecute clears the shared lists on the main thread, doInBackground
	 * fills them, and onPostExecute shows them or an error dialog.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * fares belongs to each task, while rowdata and classarray are activity fields that each
		 * task empties first.
		 */
		ArrayList<ArrayList<String>> fares = new ArrayList<ArrayList<String>>();
		JSONObject jsonObj=null;
		/**
		 * Set when a search yields nothing usable; onPostExecute then shows the Server Error
		 * dialog instead of the list.
		 */
		boolean data_flag = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A Retry starts a new task: the rows of a failed one go, so that they line up with
			// this task's fares.
			rowdata.clear();
			classarray.clear();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(final String... url) {


			// True, the default, selects the JSON service; otherwise the scraped pages are used,
			// and a scrape that finds no result table sets the flag back to true through df_value.
			if (getDataFetched()){

				String url1 = "http://railapi.example/api/findtrains?fromStation="+src+"&toStation="+dst;

				System.out.println("url::: "+ url1);
				HttpHandler sh = new HttpHandler();

				// Making a request to url and getting response
				String jsonStr = sh.makeServiceCall(url1);
				// A null reply skips parsing and sets data_flag through the else below.
				if (jsonStr != null) try {

					jsonObj = new JSONObject(jsonStr);
					System.out.println("jsonStr::: "+jsonStr);

					// Getting JSON Array node
					JSONArray array = jsonObj.getJSONArray("trainData");
					// looping through all trains
					for (int i = 0; i < array.length(); i++) {
						// Each trainData entry becomes one row. A JSONException from any missing
						// field stops the loop and sets data_flag, so the dialog shows even if
						// earlier rows were added.
						JSONObject c = array.getJSONObject(i);

						ArrayList<String> fareList = new ArrayList<String>();
						HashMap<String, String> map = new HashMap<String, String>();
						ArrayList<String> classes = new ArrayList<String>();

						String trainName = c.getString("trainName");
						String departureTime = c.getString("departureTime");
						String arrivalTime = c.getString("arrivalTime");
						String duration = c.getString("duration");
						String trainNumber = c.getString("trainNumber");
						// Station fields read as "Name(CODE)": the name is the text before "(" and
						// the code is the text between "(" and ")", so "Central(ABC)" gives
						// "Central" and "ABC".
						String originStation = c.getString("originStation").substring(0, c.getString("originStation").indexOf("("));
						String destinationStation = c.getString("destinationStation").substring(0, c.getString("destinationStation").indexOf("("));
						String code_originStation = c.getString("originStation").substring(c.getString("originStation").indexOf("(") + 1, c.getString("originStation").indexOf(")"));
						String code_destinationStation = c.getString("destinationStation").substring(c.getString("destinationStation").indexOf("(") + 1, c.getString("destinationStation").indexOf(")"));
						String daysOfWeek = c.getString("daysOfWeek");
						String classString = c.getString("classes");
						String distance = c.getString("distance");
						String trainType = c.getString("trainType");
						String avgSpeed = c.getString("avgSpeed");
						String pantry = c.getString("pantry");

						//string value example 1010011 (1 represents train run on that day and 0 opposite)

						map.put(KEY_SPEED,avgSpeed);
						map.put(KEY_DISTANCE,distance);
						map.put(KEY_TIME, duration);
						map.put(KEY_PANTRY,pantry);


						// Fares stay as strings in the order the service sends them; the adapter
						// gets them through fares at this row's index.
						JSONArray classes_fare = c.getJSONArray("fares");
						for(int j = 0; j < classes_fare.length(); j++)
							fareList.add(classes_fare.getString(j));

						//using this date we will compare with train sheduling time
						int date = day;
						int rowMonth = month;
						// rowYear starts from the stored year and changes only when the date
						// search below passes December.
						int rowYear = Integer.parseInt(prefs.getString("year", ""));

						//convert string into the char array
						String[] train_day = daysOfWeek.split("(?!^)");

						// tempCurrent is the weekday of the chosen travel date in Calendar
						// numbering, Sunday 1 through Saturday 7. It stays -1 when "day" is "ZZ",
						// so no flag can match it. The "day" extra has to be present for these
						// checks.
						int tempCurrent=-1;
						//day of week of the selected travel date
						if(!getIntent().getStringExtra("day").equals("ZZ")){
							String date1=getIntent().getStringExtra("day");
							String month=getIntent().getStringExtra("month");
							String year=getIntent().getStringExtra("year");
							Calendar calendar = Calendar.getInstance();
							// Calendar months start at 0, hence month - 1; day "15" and month "8"
							// set the 15th of the eighth month.
							calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(date1));
							 tempCurrent = calendar.get(Calendar.DAY_OF_WEEK);
						}
						// cal is the stored date, and daysMonth is the length of its month, e.g.
						// 30, which bounds the date search below.
						Calendar cal = new GregorianCalendar(Integer.parseInt(prefs.getString("year","")),Integer.parseInt(prefs.getString("month",""))-1,Integer.parseInt(prefs.getString("day","")));
						// dayOfWeek comes from today's clock, not from the stored date, in US
						// short form such as "Wed"; day_base maps it to the flag index, Monday 0
						// through Sunday 6.
						String dayOfWeek = new SimpleDateFormat("E", Locale.US).format(new Date());
						int daysMonth=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						int day_base=0;
						//normally we check with monday we consider current day is monday
						if("Mon".equalsIgnoreCase(dayOfWeek))
							day_base=0;
						else if("Tue".equalsIgnoreCase(dayOfWeek))
							day_base=1;
						else if("Wed".equalsIgnoreCase(dayOfWeek))
							day_base=2;
						else if("Thu".equalsIgnoreCase(dayOfWeek))
							day_base=3;
						else if("Fri".equalsIgnoreCase(dayOfWeek))
							day_base=4;
						else if("Sat".equalsIgnoreCase(dayOfWeek))
							day_base=5;
						else
							day_base=6;

						//set when the train runs on the selected travel date
						boolean runOnDate = false;

						// split("(?!^)") breaks between every pair of characters, so "1010011"
						// gives seven one-letter flags, index 0 for Monday. A "0" colours its day
						// red; any other flag colours it green and, if it is the chosen weekday,
						// sets runOnDate. Each case pairs its index with the Calendar number of
						// the same day, so index 0 (Monday) checks 2 and index 6 (Sunday) checks
						// 1.
						for (int k = 0; k < train_day.length; ++k) {
							switch (k) {

								case 0:

									//Monday
									if(train_day[k].equals("0"))
										map.put(KEY_MON_COLOR, "red");
									else{
										if(tempCurrent ==2)
											runOnDate=true;
										map.put(KEY_MON_COLOR, "green");
									}


									break;
								case 1:
									if(train_day[k].equals("0"))
										map.put(KEY_TUE_COLOR, "red");
									else{
										if(tempCurrent ==3)
											runOnDate=true;
										map.put(KEY_TUE_COLOR, "green");
									}


									break;
								case 2:
									if(train_day[k].equals("0"))
										map.put(KEY_WED_COLOR, "red");
									else{
										if (tempCurrent ==4)
											runOnDate=true;
										map.put(KEY_WED_COLOR, "green");

									}



									break;
								case 3:
									if(train_day[k].equals("0"))
										map.put(KEY_THU_COLOR, "red");
									else{
										if(tempCurrent ==5)
											runOnDate=true;
										map.put(KEY_THU_COLOR, "green");

									}


									break;
								case 4:
									if(train_day[k].equals("0"))
										map.put(KEY_FRI_COLOR, "red");
									else{
										if(tempCurrent ==6)
											runOnDate=true;
										map.put(KEY_FRI_COLOR, "green");

									}
									break;
								case 5:
									if(train_day[k].equals("0"))
										map.put(KEY_SUT_COLOR, "red");
									else{
										if(tempCurrent ==7)
											runOnDate=true;
										map.put(KEY_SUT_COLOR, "green");

									}
									break;
								case 6:
									if(train_day[k].equals("0"))
										map.put(KEY_SUN_COLOR, "red");
									else{
										if(tempCurrent ==1)
											runOnDate=true;
										map.put(KEY_SUN_COLOR, "green");
									}
									break;
							}
						}

						// classFlags needs at least eight characters, in the order first AC,
						// second AC, third AC, AC chair car, first class, sleeper, second seating,
						// 3 AC economy; any flag but "0" turns its key green and adds the label
						// that the adapter reads through classarray.
						String[] classFlags = classString.split("(?!^)");
						for (int k = 0; k < 8; ++k) {
							switch (k) {

								case 0:
									if (classFlags[k].equals("0"))
										map.put(KEY_1A_COLOR, "red");
									else{
										map.put(KEY_1A_COLOR, "green");
										classes.add("FIRST AC");
									}

									break;
								case 1:
									if (classFlags[k].equals("0"))
										map.put(KEY_2A_COLOR, "red");
									else {
										map.put(KEY_2A_COLOR, "green");
										classes.add("SECOND AC");
									}
									break;
								case 2:
									if(classFlags[k].equals("0"))
										map.put(KEY_3A_COLOR, "red");
									else {
										map.put(KEY_3A_COLOR, "green");
										classes.add("THIRD AC");
									}
									break;
								case 3:
									if(classFlags[k].equals("0"))
										map.put(KEY_CC_COLOR, "red");
									else {
										map.put(KEY_CC_COLOR, "green");
										classes.add("AC CHAIR CAR");
									}
									break;
								case 4:
									if(classFlags[k].equals("0"))
										map.put(KEY_FC_COLOR, "red");
									else {
										map.put(KEY_FC_COLOR, "green");
										classes.add("FIRST CLASS");
									}
									break;
								case 5:
									if(classFlags[k].equals("0"))
										map.put(KEY_SL_COLOR, "red");
									else {
										map.put(KEY_SL_COLOR, "green");
										classes.add("SLEEPER CLASS");
									}
									break;
								case 6:
									if(classFlags[k].equals("0"))
										map.put(KEY_2S_COLOR, "red");
									else {
										map.put(KEY_2S_COLOR, "green");
										classes.add("SECOND SEATING");
									}
									break;
								case 7:
									if(classFlags[k].equals("0"))
										map.put(KEY_3E_COLOR, "red");
									else {
										map.put(KEY_3E_COLOR, "green");
										classes.add("3 AC ECONOMY");
									}
									break;
							}
						}

						/*after implementation above logic , we can calculate day counter reffer it**/

						if (getIntent().getStringExtra("day").equals("ZZ")){
							// With no chosen date, step date forward from today until the first
							// day the train runs. Example: today is Wednesday (day_base 2) and the
							// flags are "1000100". Indexes 2 and 3 are "0" and index 4 is "1", so
							// date ends two days later. After Sunday (index 6) the search goes on
							// into the next week, e.g. from Saturday to a Monday train.
							if(train_day[day_base].equalsIgnoreCase("0")){
								//if train not run on current day then we will check traing running day
								for(int l = day_base+1; l <= day_base+6; l++){
									System.out.println("1st for:::::::::::::::::::"+dayOfWeek);
									if(train_day[l % 7].equalsIgnoreCase("1")){
										System.out.println("1st if");
										date++;
										// Month rollover: with daysMonth 30, date 30 plus one
										// becomes 1 and rowMonth goes up by one.
										if(date>daysMonth){
											rowMonth++;
											date=1;
											// and past December into January of the next year
											if(rowMonth>12){
												rowMonth=1;
												rowYear++;
											}
										}
										break;
									}else{
										System.out.println("1st else");
										date++;
										if(date>daysMonth){
											rowMonth++;
											date=1;
											// and past December into January of the next year
											if(rowMonth>12){
												rowMonth=1;
												rowYear++;
											}
										}
									}
								}
							}else{
								// The train runs on today's weekday, so the row keeps the stored
								// day and month unchanged.
								date = day;
								rowMonth = month;
							}

						}else{
							// With a chosen date, every row keeps the stored date; the check
							// further down adds only trains running on that weekday.
							date = day;
							rowMonth = month;
						}


						map.put(KEY_TRAIN_NAME, trainName);
						map.put(KEY_DEP, departureTime);
						map.put(KEY_ARR,arrivalTime);
						String[] time = duration.split(".");
						map.put(KEY_TRA, duration);
						map.put(KEY_TRAIN_CODE, trainNumber);
						map.put(KEY_TRAIN_SRCCODE, code_originStation);
						map.put(KEY_TRAIN_DSTCODE, code_destinationStation);
						// date, month and year here give the first day the train runs, from the
						// search above, as plain integers stored as strings.
						map.put(KEY_DATE, String.valueOf(date));
						map.put(KEY_MONTH, String.valueOf(rowMonth));
						map.put("year", String.valueOf(rowYear));


						// A chosen date adds only trains that run on that weekday, while "ZZ" adds
						// every train. Each add appends to all three lists together, so their
						// indexes stay aligned.
						if (runOnDate && !getIntent().getStringExtra("day").equals("ZZ")) {
							rowdata.add(map);
							classarray.add(classes);
							fares.add(fareList);
						}
						if (getIntent().getStringExtra("day").equals("ZZ")) {
							rowdata.add(map);
							classarray.add(classes);
							fares.add(fareList);
						}

					}
				} catch (final JSONException e) {
					// A JSON error sets data_flag even when earlier trains were already added, so
					// the dialog replaces the partial list.
					data_flag = true;
				} else
					data_flag = true;

			} else {
				// Scraping path: each failure below either sets data_flag directly or, as an
				// exception, falls into the catch at the end.
				try {

					if (getIntent().getStringExtra("day").equals("ZZ"))
					{
						Document tatkaldoc = null;
						try {
							// Posts the station codes and the stored class option, which defaults
							// to "ZZ", to the station-pair form with fixed time fields 0 and 24
							// and a 15-second timeout. A failed request is swallowed and leaves
							// tatkaldoc null.
							tatkaldoc = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi")
									.header("Host", "www.indianrail.gov.in")
									.header("User-Agent",
											"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
									.header("Accept",
											"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
									.header("Accept-Language", "en-us,en;q=0.5")
									.header("Accept-Encoding", "gzip, deflate")
									.header("Connection", "keep-alive")
									.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
									.header("Content-Type",
											"application/x-www-form-urlencoded")
									.timeout(15000).data("lccp_src_stncode", src)
									.data("lccp_dstn_stncode", dst)
									.data("lccp_classopt", prefs.getString("classopt", "ZZ"))
									.data("lccp_dep_time", "0").data("lccp_depb_time", "24")
									.data("lccp_ari_time", "0").data("lccp_arib_time", "24")
									.data("lccp_trn_type", "Z").data("monitor", "ON")
									.data("submit2", "Get Details").post();
						} catch (Exception e) {
						}
						// With no document, or no table of that class, the exception sets
						// data_flag.
						try {
							table = tatkaldoc.select(
									"table.table_border_both_left").get(0);
						}catch (Exception e){
							data_flag=true;
						}
						// No table: mark the failure, switch the next search back to the JSON
						// service, and count the attempt.
						if(table==null)
						{
							data_flag=true;
							df_value(true);
							recheak++;
						}
						else{
							Iterator<Element> ite = table.select("tr").iterator();

							//scrape current date and time
							Calendar cal = new GregorianCalendar(Integer.parseInt(prefs.getString("year","")),Integer.parseInt(prefs.getString("month",""))-1,Integer.parseInt(prefs.getString("day","")));
							// As in the JSON path, dayOfWeek is today's weekday and daysMonth is
							// the length of the stored month.
							String dayOfWeek = new SimpleDateFormat("E", Locale.US).format(new Date());
							int daysMonth=cal.getActualMaximum(Calendar.DAY_OF_MONTH);

							int tr_cntr = 0;
							while (ite.hasNext()) {
								Element row = ite.next();
								Elements tds = row.select("td");
								// The first two rows of the table are headers and are skipped;
								// each later row is one train.
								if (tr_cntr < 2) {
									tr_cntr++;
									continue;
								}


								HashMap<String, String> map = new HashMap<String, String>();
								ArrayList<String> classes = new ArrayList<String>();
								int day_base=0;
								//collect date for origin station
								int date = day;
								int rowMonth = month;

								//running flags (Y/N) of the train for each day of the week
								ArrayList<String> days = new ArrayList<String>();



								//normally we check with monday we consider current day is monday
								if("Mon".equalsIgnoreCase(dayOfWeek))
									day_base=0;
								else if("Tue".equalsIgnoreCase(dayOfWeek))
									day_base=1;
								else if("Wed".equalsIgnoreCase(dayOfWeek))
									day_base=2;
								else if("Thu".equalsIgnoreCase(dayOfWeek))
									day_base=3;
								else if("Fri".equalsIgnoreCase(dayOfWeek))
									day_base=4;
								else if("Sat".equalsIgnoreCase(dayOfWeek))
									day_base=5;
								else
									day_base=6;



								String trainno = null;
								String origincode=null;
								String destcode = null;
								String dep_time = null;
								String arrival_time = null;
								String train_name = null;
								int ct = 0;
								// Cells are matched by position through ct, which advances by one
								// per cell; a "#" in the name cell advances it once more.
								for (Element tdtemp : tds) {
									switch (ct++) {
										case 0:

											//train number and origin station code
											trainno =tdtemp.text();

											// The origin code comes from the onclick attribute of
											// the cell's input. Split on commas, the third piece
											// loses its first and last characters, so a
											// five-character piece keeps its middle three. A piece
											// of one character or fewer gives a null code, and
											// fewer than three pieces throws into the outer catch.
											String origin=tdtemp.select("input").attr("onclick");
											String[] all=origin.split(",");
											String code=all[2];
											if(code.length()>1)
												code=code.substring(1,code.length()-1);
											else code=null;

											origincode=code;
											train_name=trainno;
											break;
										case 1:
											//Train Name
											if(!tdtemp.text().contains("#")){
												train_name=train_name + " "+tdtemp.text();
											}else{
												// When the name cell contains "#", the text before
												// it is the name and the text from "#" on becomes
												// dep_time. With ct bumped, the next cell is read as
												// case 3, which puts its text in front of that
												// dep_time, and every later cell is read one case
												// ahead.
												train_name = train_name + " " + tdtemp.text().substring(0,tdtemp.text().indexOf("#"));
												dep_time = tdtemp.text().substring(tdtemp.text().indexOf("#"), tdtemp.text().length());
												//the next column is skipped
												ct++;
											}

											break;
										case 2:
											//departure
											dep_time = tdtemp.text();
											break;
										case 3:
											dep_time = tdtemp.text() + " " + dep_time;
											break;
										case 4:

											//arrival and destination code
											arrival_time=tdtemp.text();

											// The title carries the station code. Normally
											// "Station Code" and every space are removed, so
											// "Station Code ABC" gives "ABC"; for a temporary
											// train only the text before the first space is kept.
											String destin=tdtemp.attr("title");
											if(!destin.contains("This Train is Temporary"))
												destin = destin.replace("Station Code","").replace(" ","");
											else
												destin = destin.substring(0,destin.indexOf(" "));
											destcode=destin;

											break;
										case 5:
											arrival_time = tdtemp.text() + " " + arrival_time;
											break;
										// Cells 6 to 12 are Monday to Sunday: the font colour goes
										// into the row map, and the cell text, a Y or N flag, goes
										// into days at indexes 0 to 6.
										case 6:
											//running days
											map.put(KEY_MON_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										case 7:
											map.put(KEY_TUE_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										case 8:
											map.put(KEY_WED_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										case 9:
											map.put(KEY_THU_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										case 10:
											map.put(KEY_FRI_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										case 11:
											map.put(KEY_SUT_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										case 12:
											map.put(KEY_SUN_COLOR, tdtemp.select("font")
													.attr("color"));
											days.add(tdtemp.text());
											break;
										// Cells 13 to 20 list the classes in this page's order,
										// which differs from the JSON flags: first AC, second AC,
										// first class, third AC, chair car, sleeper, second
										// seating, 3 AC economy. A "-" means the class is absent.
										case 13:
											//first class ac
											if (!tdtemp.text().equals("-")) {
												map.put(KEY_1A_COLOR, "green");
												classes.add("FIRST AC");
											} else
												map.put(KEY_1A_COLOR, "red");
											break;
										case 14:
											//second class ac

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_2A_COLOR, "green");
												classes.add("SECOND AC");
											}else
												map.put(KEY_2A_COLOR, "red");
											break;
										case 15:
											//first class

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_FC_COLOR, "green");

												classes.add("FIRST CLASS");
											}else
												map.put(KEY_FC_COLOR, "red");
											break;
										case 16:
											//third class ac

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_3A_COLOR, "green");

												classes.add("THIRD AC");

											}
											else{
												map.put(KEY_3A_COLOR, "red");
											}
											break;
										case 17:
											//chair car

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_CC_COLOR, "green");
												classes.add("AC CHAIR CAR");

											}else
												map.put(KEY_CC_COLOR, "red");
											break;
										case 18:
											// sleeper class

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_SL_COLOR, "green");
												classes.add("SLEEPER CLASS");
											}else
												map.put(KEY_SL_COLOR, "red");
											break;
										case 19:
											//second class


											if ( !tdtemp.text().equals("-")) {
												map.put(KEY_2S_COLOR, "green");
												classes.add("SECOND SEATING");
											}else
												map.put(KEY_2S_COLOR, "red");
											break;
										case 20:
											//ac economy


											if (!tdtemp.text().equals("-")) {
												map.put(KEY_3E_COLOR, "green");
												classes.add("3 AC ECONOMY");
											}else
												map.put(KEY_3E_COLOR, "red");
											break;

									}
								}

								map.put(KEY_TRAIN_NAME, train_name);
								map.put(KEY_DEP, dep_time);
								map.put(KEY_ARR, arrival_time);
								// This page gives no travel duration, speed, distance or fares, so
								// those keys get a placeholder or empty strings.
								map.put(KEY_TRA, "Not Available");
								map.put(KEY_TRAIN_CODE, trainno);
								map.put(KEY_TRAIN_SRCCODE, origincode);
								map.put(KEY_TRAIN_DSTCODE, destcode);



								// days needs seven entries, or get throws into the outer catch.
								// Unlike the JSON path, the search runs only up to Sunday (index
								// 6), with no wrap and no year change: with day_base 4 and N on
								// Friday, Saturday and Sunday, the loop steps twice and date ends
								// two days on.
								if(days.get(day_base).equalsIgnoreCase("N")){
									//if train not run on current day then we will check traing running day
									for(int l = day_base+1; l <= 6; l++){
										System.out.println("1st for:::::::::::::::::::"+dayOfWeek);
										if(days.get(l).equalsIgnoreCase("Y")){
											System.out.println("1st if");
											date++;
											if(date>daysMonth){
												rowMonth++;
												date=1;
											}
											break;
										}else{
											System.out.println("1st else");
											date++;
											if(date>daysMonth){
												rowMonth++;
												date=1;
											}
										}
									}
								}else{
									date = day;
									rowMonth = month;
								}


								for(int i=0;i<=6;i++)
								{

									System.out.println("train shedulwe::::::::::::::::"+days.get(i));
								}

								System.out.println("Date::::::::::::::::"+date);
								System.out.println("Month::::::::::::::::"+rowMonth);
								map.put(KEY_DATE, String.valueOf(date));
								map.put(KEY_MONTH, String.valueOf(rowMonth));
								map.put(KEY_SPEED,"");
								map.put(KEY_DISTANCE,"");
								map.put(KEY_TIME, "");
								map.put(KEY_PANTRY,"");
								// An empty fares entry keeps fares aligned with rowdata and
								// classarray for this row.
								ArrayList<String> fareList = new ArrayList<String>();

								rowdata.add(map);
								classarray.add(classes);
								fares.add(fareList);

							}
						}

						// A table with only header rows yields no trains, and that counts as a
						// failure.
						if (rowdata.size() == 0)
							data_flag = true;

					}else {
						Document tatkaldoc = null;
						try {
							// Dated form: the same fields as above plus the chosen day and month
							// from the intent, sent as both the travel date and the return date.
							tatkaldoc = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi")
									.header("Host", " www.indianrail.gov.in")
									.header("User-Agent",
											"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
									.header("Accept",
											"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
									.header("Accept-Language", "en-us,en;q=0.5")
									.header("Accept-Encoding", "gzip, deflate")
									.header("Connection", "keep-alive")
									.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
									.header("Content-Type",
											"application/x-www-form-urlencoded")
									.timeout(15000).data("lccp_src_stncode", src)
									.data("lccp_dstn_stncode", dst)
									.data("lccp_classopt", prefs.getString("classopt", "ZZ"))
									.data("lccp_day", getIntent().getStringExtra("day"))
									.data("lccp_month", getIntent().getStringExtra("month"))
									.data("lccp_dep_time", "0").data("lccp_depb_time", "24")
									.data("lccp_ari_time", "0").data("lccp_arib_time", "24")
									.data("lccp_trn_type", "Z").data("monitor", "ON")
									.data("lccp_ret_day", getIntent().getStringExtra("day"))
									.data("lccp_ret_month", getIntent().getStringExtra("month"))
									.data("submit2", "Get Details").post();
						} catch (Exception e) {
						}
						// Unlike the undated branch, a failed select here is ignored and the null
						// check below decides.
						try {
							table = tatkaldoc.select(
									"table.table_border_both_left").get(0);
						} catch (Exception e) {

						}
						if(table==null)
						{
							// This dialog is posted to the main thread because the code runs in
							// the background; since data_flag is also set, onPostExecute shows its
							// own dialog as well.
							runOnUiThread(new Runnable() {
								public void run() {
									new AlertDialog.Builder(Trainresult.this)
											.setTitle("Server Error")
											.setMessage(
													"Server is not responding. Please try again later.")
											.setIcon(R.drawable.ic_notify)
											.setNegativeButton("Cancel",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													})
											.setPositiveButton("Retry",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															networkconn();
														}
													}).create().show();
								}
							});
							data_flag=true;
							df_value(true);
							recheak++;
						}
						else{
							Iterator<Element> ite = table.select("tr").iterator();
							int tr_cntr = 0;
							while (ite.hasNext()) {
								Element row = ite.next();
								Elements tds = row.select("td");
								// As above, the first two rows are headers.
								if (tr_cntr < 2) {
									tr_cntr++;
									continue;
								}
								HashMap<String, String> map = new HashMap<String, String>();
								ArrayList<String> classes = new ArrayList<String>();


								String tainNo = null;
								String origincode=null;
								String destcode = null;
								String dep_time = null;
								String arrival_time = null;
								String travel_duration = null;
								String train_name = null;
								int ct = 0;
								// This page has an extra travel-time cell at index 6, so the
								// weekday cells are 7 to 13 and the class cells 14 to 21, one
								// later than on the undated page.
								for (Element tdtemp : tds) {
									switch (ct++) {
										case 0:

											//train number
											train_name =tdtemp.text();

											tainNo=train_name;
											break;
										case 1:
											//Train Name
											if(!tdtemp.text().contains("#")){
												train_name=train_name + " " + tdtemp.text();
											}else{
												train_name = train_name + " " + tdtemp.text().substring(0,tdtemp.text().indexOf("#"));
												dep_time = tdtemp.text().substring(tdtemp.text().indexOf("#"), tdtemp.text().length());
												//the next column is skipped
												ct++;
											}
											break;
										case 2:
											//departure and origin station code
											dep_time = tdtemp.text();
											// Here the origin code comes from the departure cell's
											// title instead of an onclick attribute.
											String origin=tdtemp.attr("title");
											// Same title rule as the destination cell.
											if(!origin.contains("Temporary"))
												origin=origin.replace("Station Code","").replace(" ", "");
											else
												origin=origin.substring(0,origin.indexOf(" "));
											origincode=origin;
											break;
										case 3:

											dep_time = tdtemp.text() + " " + dep_time;
											break;
										case 4:

											//arrival and destination code
											arrival_time=tdtemp.text();

											String destin=tdtemp.attr("title");
											if(!destin.contains("This Train is Temporary"))
												destin = destin.replace("Station Code","").replace(" ","");
											else
												destin = destin.substring(0,destin.indexOf(" "));
											destcode=destin;
											break;

										case 5:
											arrival_time = tdtemp.text() + " " + arrival_time;
											break;
										case 6:
											//travel time
											travel_duration = tdtemp.text();
											break;
										case 7:
											//running days
											map.put(KEY_MON_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 8:
											map.put(KEY_TUE_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 9:
											map.put(KEY_WED_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 10:
											map.put(KEY_THU_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 11:
											map.put(KEY_FRI_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 12:
											map.put(KEY_SUT_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 13:
											map.put(KEY_SUN_COLOR, tdtemp.select("font")
													.attr("color"));
											break;
										case 14:
											//first class ac
											if (!tdtemp.text().equals("-")) {
												map.put(KEY_1A_COLOR, "green");
												classes.add("FIRST AC");
											} else
												map.put(KEY_1A_COLOR, "red");
											break;
										case 15:
											//second class ac

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_2A_COLOR, "green");
												classes.add("SECOND AC");
											}else
												map.put(KEY_2A_COLOR, "red");
											break;
										case 16:
											//first class

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_FC_COLOR, "green");
												classes.add("FIRST CLASS");
											}else
												map.put(KEY_FC_COLOR, "red");
											break;
										case 17:
											//third class ac

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_3A_COLOR, "green");
												classes.add("THIRD AC");

											}
											else{
												map.put(KEY_3A_COLOR, "red");
											}
											break;
										case 18:
											//chair car

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_CC_COLOR, "green");
												classes.add("AC CHAIR CAR");

											}else
												map.put(KEY_CC_COLOR, "red");
											break;
										case 19:
											// sleeper class

											if (!tdtemp.text().equals("-")) {
												map.put(KEY_SL_COLOR, "green");
												classes.add("SLEEPER CLASS");
											}else
												map.put(KEY_SL_COLOR, "red");
											break;
										case 20:
											//second class


											if ( !tdtemp.text().equals("-")) {
												map.put(KEY_2S_COLOR, "green");
												classes.add("SECOND SEATING");
											}else
												map.put(KEY_2S_COLOR, "red");
											break;
										case 21:
											//ac economy


											if (!tdtemp.text().equals("-")) {
												map.put(KEY_3E_COLOR, "green");
												classes.add("3 AC ECONOMY");
											}else
												map.put(KEY_3E_COLOR, "red");
											break;

									}
								}



								map.put(KEY_TRAIN_NAME, train_name);
								map.put(KEY_DEP, dep_time);
								map.put(KEY_ARR, arrival_time);
								// The travel cell holds hours and minutes split by a colon, so
								// "12:30" becomes "12 hours 30 minutes"; text without a colon
								// throws into the outer catch.
								String time[] = travel_duration.split(":");
								String travel_time = time[0] + " hours " + time[1]
										+ " minutes";
								map.put(KEY_TRA, travel_time);
								map.put(KEY_TRAIN_CODE, tainNo);
								map.put(KEY_TRAIN_SRCCODE, origincode);
								map.put(KEY_TRAIN_DSTCODE, destcode);
								// Dated rows take the stored day and month as they are, with no
								// running-day search.
								map.put(KEY_DATE, String.valueOf(day));
								map.put(KEY_MONTH, String.valueOf(month));
								map.put(KEY_SPEED,"");
								map.put(KEY_DISTANCE,"");
								map.put(KEY_TIME, "");
								map.put(KEY_PANTRY,"");
								ArrayList<String> fareList = new ArrayList<String>();
								// Adding value HashMap key => value
								rowdata.add(map);
								classarray.add(classes);
								fares.add(fareList);

							}
						}

				}
				} catch (Exception e) {
					// Any parse error in either scraping path stops here. Rows already added are
					// kept and shown, unless data_flag was already set; with none, it counts as a
					// failure.
					e.printStackTrace();
					if (rowdata.size() == 0)
						data_flag = true;
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Runs on the main thread after doInBackground; data_flag chooses between the
				// error dialog and the list.
				if (data_flag) {
					new AlertDialog.Builder(Trainresult.this)
							.setTitle("Server Error")
							.setMessage(
									"Server is not responding. Please try again later.")
							.setIcon(R.drawable.ic_notify)
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Retry goes through networkconn, so connectivity is
											// checked again and a new task clears and refills the
											// lists.
											networkconn();
										}
									}).create().show();

				} else {
					// The adapter gets this task's fares plus the activity's rowdata and
					// classarray, which match index by index.
					BaseAdapter adapter = listAdapter(fares);
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					list.setAdapter(adapter);
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
				}
			} catch (Exception ex) {
			}
			// The progress bar is hidden in both outcomes, and also after any exception in the
			// block above, which is swallowed.
			progressBar.setVisibility(View.GONE);
		}
	}




	/**
	 * The adapter that shows the found trains; FindTrainresult shows them with its own.
	 */
	protected BaseAdapter listAdapter(ArrayList<ArrayList<String>> fares) {
		return new TrainResultListData(this, rowdata, fares, classarray, getSupportFragmentManager());
	}

	/**
	 * Because onCreate assigns prefs from the "com.obdero.irctc" file before any task can
	 * start, this normally returns that file, so the DATA_FETCHING flag lives there. The
	 * SHARED_PREF_NAME file is opened only while prefs is still null.
	 */
	public SharedPreferences getSharedPreferences(){
		if(prefs == null)
		{
			prefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		}
		return prefs;
	}


	public void df_value(boolean val)
	{
		// apply updates the in-memory value at once and writes to disk in the background, so the
		// next getDataFetched already sees it.
		SharedPreferences.Editor editor =getSharedPreferences().edit();
		editor.putBoolean(DATA_FETCHING,val);
		editor.apply();

	}

	public boolean getDataFetched()
	{
		// Gives true when the key is absent, so the JSON service is the first choice.
		return getSharedPreferences().getBoolean(DATA_FETCHING,true);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
