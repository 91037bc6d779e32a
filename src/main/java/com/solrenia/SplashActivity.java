/*
 * Shows a splash screen that first makes sure a country edition is chosen, then loads the latest
 * news for that country and saves it into the local database before opening MainActivity. onCreate
 * either shows the country list or calls loadData at once. loadData checks the network and
 * SessionManager's first-load flag, then requestAllNews fetches JSON with Volley.
 * parseServiceNewsResult turns each item into a News row, stores the rows through DatabaseHandler,
 * and then always moves on to MainActivity. When a request fails or there is no connection, a
 * retry view appears, and tapping it calls loadData again.
 */
package com.solrenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solrenia.model.News;
import com.solrenia.util.ConnectionDetector;
import com.solrenia.util.DatabaseHandler;
import com.solrenia.util.SessionManager;
import com.solrenia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends SherlockFragmentActivity {
	public int start = 0;
	/**
	 * Sent as the "limit" query parameter, which caps how many news items are requested.
	 */
	public int limit = 10;
	Context context;
	ProgressBar progressView;
	private static int SPLASH_TIME_OUT = 1000;
	RelativeLayout view_splash1;
	LinearLayout no_networkview;
	ConnectionDetector cd;
	SessionManager session;
	ActionBar mActionBar;
	DatabaseHandler dbHandler;
	/**
	 * Set by loadData, and read later by parseServiceNewsResult to clear stored news for this
	 * country only.
	 */
	String countryCode;
	RequestQueue queue;
	/**
	 * The first entry is a padded prompt rather than a country name.
	 */
	public final static String[] list = new String[] {
		"     select edition     ", "India", "Canada",
		"U.K", "Australia", "South Africa", "Singapore" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView, so this call comes first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR); 
		getSupportActionBar().hide();
		setContentView(R.layout.activity_splash);
		// Keeps the screen awake while the news loads.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		dbHandler = new DatabaseHandler(getApplicationContext());
		session = new SessionManager(getApplicationContext());
		cd = new ConnectionDetector(getApplicationContext());
		
		progressView = (ProgressBar) findViewById(R.id.progressView);
		
		no_networkview = (LinearLayout) findViewById(R.id.no_networkview);
		no_networkview.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				no_networkview.setVisibility(View.GONE);
				loadData();
			}
		});
		
		 ListView countryListView = (ListView) findViewById(R.id.countiesList);
		 LinearLayout coutry_layout = (LinearLayout) findViewById(R.id.coutry_layout);
         CountryAdapter adapter = new CountryAdapter(this);
         countryListView.setAdapter(adapter);
         
         // "No" is the value the session holds before any country is picked; in that case the list
         // is shown and loading waits for a choice.
         if(session.getSelectedCountry().equals("No")){
        	 coutry_layout.setVisibility(View.VISIBLE);
         } else {
        	 loadData();
         }
         
         countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
             public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) { 
            	 coutry_layout.setVisibility(View.GONE);
            	 // The chosen item's text is stored before loadData runs, so loadData reads the
            	 // new country code.
            	 session.setSelectedCountry(parent.getItemAtPosition(position).toString());
            	 loadData();
             } 
         });
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Each call builds a GET request and adds it to a queue that is created once and then reused.
	 */
	private void requestAllNews(final int type, String countryCode) {
		
		//Getting the Volley Request queue to add a request
		if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());

		// The code "in" maps to a fixed path segment; any other country code is used as the path
		// segment unchanged.
		String url = "http://appserver.example/" + (countryCode.equals("in")?"english":countryCode) + "/allnews.php?limit=" + limit;
		Log.d("News Url",url);
		//Initializing the JsonObjectRequest   
		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET,url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							parseServiceNewsResult(type,response);		
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the spinner is hidden and the retry view is shown; tapping
						// that view calls loadData again.
						progressView.setVisibility(View.GONE);
						no_networkview.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		// The retry count is 0, so one timeout counts as a failure right away and shows the retry
		// view.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Util.socket_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		//Adding the request to the queue
		queue.add(postRequest);
	}
	
	
	private void parseServiceNewsResult(int type, JSONObject obj) {		
		try {
			// A reply without "news" moves straight on to MainActivity and stores nothing.
			if(obj.has("news")) {
				JSONArray array = obj.getJSONArray("news");
				if (array != null) {
					int count = array.length();
					
					// Stored news for the country is cleared only when the reply has at least one
					// item, so an empty array leaves the existing rows in place.
					if(count > 0){
						dbHandler.clearAllNewsByCountry(countryCode);
					}
					
					ArrayList<News> newsList = new ArrayList<News>();
					for(int i =0 ;i < count; i++){
						
						JSONObject resobj = array.getJSONObject(i);
						News news = new News();
						
						if(resobj.has("feed_title")){
							news.setTitle(resobj.getString("feed_title"));
						}
						
						if(resobj.has("feed_description")){
							news.setDescription(Util.convertString(resobj.getString("feed_description")));
						}
						
						if(resobj.has("feed_image_path")) {
							// The image path gets an "http:" prefix, which makes a
							// protocol-relative path such as "//host/a.jpg" into a full URL.
							news.setImagePath("http:"+resobj.getString("feed_image_path"));
						}

						if( resobj.has("publisher")) {
							news.setPublisher(resobj.getString("publisher"));
						}

						if( resobj.has("feed_id")) {
							news.setId(resobj.getInt("feed_id"));
						}

						if( resobj.has("published_date")) {
							news.setPublished(resobj.getString("published_date"));
						}
						
						if( resobj.has("feed_unique_id")) {
							news.setFeedUniqueId(resobj.getString("feed_unique_id"));
						}
						
						if(resobj.has("feed_link")) {
							news.setLink(resobj.getString("feed_link"));
						}
						
						if(resobj.has("category_id")) {
							news.setCategory(resobj.getString("category_id"));
						}

						// Every stored item gets type 1.
						news.setType(1);
						
						if(resobj.has("country_code")) {
							news.setCountry(resobj.getString("country_code"));
						}

						newsList.add(news);
					}
					dbHandler.addAllNews(newsList);
				}
			} else if(obj.has("status")){
				obj.getBoolean("status");
			}
		} catch (Exception ex) {
		}

		// This runs after success, after an empty reply and after any parsing exception alike, so
		// MainActivity always opens once a response has arrived.
		Intent i = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(i);
		finish();

	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp, adds 5 hours 30 minutes, and formats it in the
	 * same pattern; for example, 20:00:00 becomes 01:30:00 on the next day. Input that cannot be
	 * parsed returns an empty string.
	 */
	private String timeConvert(String input){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  		
		String result = "";
		try {
			Date date = formatter.parse(input);
			Calendar cal = Calendar.getInstance();			
			cal.setTime(date);
			// Calendar.add carries into the day, month and year, so the shift can cross a date
			// boundary.
			cal.add(Calendar.HOUR_OF_DAY, 5);
			cal.add(Calendar.MINUTE, 30);    
		    result  = formatter.format(cal.getTime());
		    
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The first load only fetches, while later loads wipe all stored news before fetching. Without
	 * a connection, a toast is shown and the retry view is made visible if it is hidden.
	 */
	private void loadData(){
		countryCode = session.getCountryCode();
		if (session.isFirstLoading()) {
			if(cd.isConnectingToInternet()){
				progressView.setVisibility(View.VISIBLE);
				requestAllNews(1, countryCode);
				// The flag is cleared as soon as the request is queued, not when it succeeds, so a
				// failed first load is retried through the later-load branch.
				session.setFirstLoading(false);
			} else { 			
				Util.showMessage(context, getResources().getString(R.string.no_network));
				
				if ((no_networkview != null)&&(no_networkview.getVisibility() == View.GONE)) {
					no_networkview.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if(cd.isConnectingToInternet()){
				// Every country's news is cleared here, before the request runs, so a failed
				// request leaves no stored news.
				dbHandler.clearAllNews();
				progressView.setVisibility(View.VISIBLE);
				requestAllNews(1, countryCode);
			} else { 			
				Util.showMessage(context, getResources().getString(R.string.no_network));
				
				if ((no_networkview != null)&&(no_networkview.getVisibility() == View.GONE)) {
					no_networkview.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
