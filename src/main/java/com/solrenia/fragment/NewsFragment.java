/*
 * Shows a news feed for one category, given by the "type" argument, and for the country code kept
 * in the session, in an expandable list. Rows are not shown straight from the network. Each feed
 * response is written to the local database through DatabaseHandler, and then the whole list is
 * rebuilt from that database for the same type and country. The list's loadData callback asks for
 * the next page through requestNews, and pulling to refresh calls requestLatestNews for the first
 * 15 items. Paging state lives in start, isloadmore and loadingMoreItems. The first getDataFromDb
 * call, from onStart, moves start from 1 to 2, so the first requestNews asks for page 2.
 */
package com.solrenia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solrenia.DetailsActivity;
import com.solrenia.MainActivity;
import com.solrenia.R;
import com.solrenia.adapter.ExpandableListAdapter;
import com.solrenia.expandview.CustomExpandbleView;
import com.solrenia.model.News;
import com.solrenia.service.DownloadResultReceiver;
import com.solrenia.util.ConnectionDetector;
import com.solrenia.util.DatabaseHandler;
import com.solrenia.util.SessionManager;
import com.solrenia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class NewsFragment extends SherlockFragment implements
		SwipeRefreshLayout.OnRefreshListener,CustomExpandbleView.EndlessListener{

	/**
	 * Set when requestNews starts and cleared when its response has been parsed or its error
	 * arrives. While it is set, the scroll listener keeps the bottom bar hidden.
	 */
	public boolean loadingMoreItems;
	// Progress dialog
	private ProgressDialog pDialog;
	private CustomExpandbleView expListView;
	private ExpandableListAdapter mAdapter;
	boolean loadingMore = false;
	private AdView mAdView;

	/**
	 * Next page number sent to the feed, starting at 1. It goes up with each page response that
	 * has a "news" array, and once on the first getDataFromDb call.
	 */
	private int start = 1;
	/**
	 * Page size sent with each requestNews call; requestLatestNews uses its own fixed 15.
	 */
	private int limit = 10;
	/**
	 * This is the one list the adapter was given. Both database readers clear and refill this same
	 * object instead of replacing it, so the adapter keeps seeing the current rows.
	 */
	private ArrayList<News> newsList;

	DatabaseHandler dbHandler;
	int type;

	ConnectionDetector cd;
	PrettyTime pretty;
	private String countryCode;
	Typeface face_title, face_desc, face_publisher;
	SessionManager session;
	/**
	 * Set until the first getDataFromDb call, which uses it to move start forward once.
	 */
	private boolean isFirst = true;
	/**
	 * Cleared when a page comes back empty or with status false. After that, loadData removes the
	 * footer instead of sending a request.
	 */
	boolean isloadmore = true;
	TextView load_more_text;
	LinearLayout loadmoreLayout;
	
	private DownloadResultReceiver mReceiver;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Created on the first request and reused by both request methods.
	 */
	private RequestQueue queue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_fragment, container, false);

		// The category id picks both the category in the feed URL and the rows read from the
		// database. getInt gives 0 when the key is absent.
		type = getArguments().getInt("type");

		dbHandler = new DatabaseHandler(getActivity());
		session = new SessionManager(getActivity());

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");		
		pDialog.setCancelable(false);
		pretty = new PrettyTime();
		// Read once here; afterwards only selectedCountry changes it.
		countryCode = session.getCountryCode();
		
		face_title = Typeface.createFromAsset(getActivity().getAssets(),
				"font/header_regular.otf");
		face_desc = Typeface.createFromAsset(getActivity().getAssets(),
				"font/body_regular.otf");
		face_publisher = Typeface.createFromAsset(getActivity().getAssets(),
				"font/geometric-231-light-bt.ttf");

		newsList = new ArrayList<News>();
		expListView = (CustomExpandbleView) v
				.findViewById(R.id.expandable_listview);
		expListView.setLoadingView(R.layout.loading_layout);
		// Registers this fragment as the list's EndlessListener, whose loadData callback requests
		// the next page.
		expListView.setListener(this);
		mAdapter = new ExpandableListAdapter(getActivity(), newsList, this);
		expListView.setAdapter(mAdapter);
		expListView.setGroupIndicator(new ColorDrawable(Color.TRANSPARENT));

		cd = new ConnectionDetector(getActivity());
		loadmoreLayout  = (LinearLayout) v.findViewById(R.id.layout_bottombar);		
		load_more_text = (TextView) v.findViewById(R.id.load_more_text);
		// Must run after cd is created above, because loadAdView checks the connection to decide
		// whether to hide the banner.
		loadAdView(v);
		
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);

		return v;
	}

	public void loadMoreItems() {

		expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5 and 5 visible of 10 total gives 10 == 10, so the bar
				// shows unless a page is still loading.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && !(loadingMoreItems)) {
					loadmoreLayout.setVisibility(View.VISIBLE);
				}else{
					loadmoreLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Tabl OnStart Method");

		// Runs on every start, so the list is redrawn from the database whenever the fragment
		// comes back; only the first call also moves start.
		getDataFromDb(type, countryCode);

	}

	private void requestNews() {
		// Set before sending. The response path clears it at the end of parseNewsResult, and the
		// error path clears it directly.
		loadingMoreItems = true;
		if (queue == null) queue = Volley.newRequestQueue(getActivity());

		// The feed path for country "in" is "english"; the field keeps the code that the rows are
		// stored and read under.
		String feed = countryCode;
		if (countryCode.equals("in")) {
			feed = "english";
		}

		// For example, country "in", type 3, start 2 and limit 10 give
		// .../english/feed.php?category=3&page=2&limit=10.
		String url = "http://feeds.example/" + feed + "/feed.php?"
				+ "category=" + type + "&page=" + start + "&limit=" + limit;
		Log.d("News Url", url);

		// A failed or timed-out request only clears loadingMoreItems. start and isloadmore stay as
		// they were, so the next loadData asks for the same page again.
		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Log.d("Response", response.toString());

							parseNewsResult(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error.toString());
						loadingMoreItems = false;
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		// Uses Util.socket_timeout as the initial timeout with zero retries, so a timeout goes to
		// the error listener without a second attempt.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Util.socket_timeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(postRequest);

	}

	/**
	 * Nulls the field after dismissing, so showPDialog builds a fresh dialog the next time it is
	 * called.
	 */
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	private void showPDialog() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(getActivity());
		}
		pDialog.setMessage("Loading...");
		pDialog.show();
	}

	private void parseNewsResult(JSONObject obj) {
		try {
			if (obj.has("news")) {

				JSONArray array = obj.getJSONArray("news");
				News news;
				if (array != null) {
					int length = array.length();
					// Counted for every response that carries a news array, empty or not, so the
					// following requestNews asks for the next page.
					start++;
					
					// An empty page ends paging: from now on loadData only removes the footer.
					if(length == 0){
						isloadmore = false;
						load_more_text.setText("No More Data");
						expListView.removeFooter();
					}
					
					for (int i = 0; i < length; i++) {

						JSONObject resobj = array.getJSONObject(i);

						news = new News();
						if (resobj.has("feed_title")) {
							news.setTitle(resobj.getString("feed_title"));
						}
						if (resobj.has("feed_description")) {
							news.setDescription(Util.convertString(resobj.getString("feed_description")));
						}
						if (resobj.has("feed_image_path")) {
							news.setImagePath("http:" + resobj.getString("feed_image_path"));
						}
						if (resobj.has("publisher")) {
							news.setPublisher(resobj.getString("publisher"));
						}
						if (resobj.has("feed_id")) {
							news.setId(resobj.getInt("feed_id"));
						}
						if (resobj.has("published_date")) {
							news.setPublished(resobj.getString("published_date"));
						}
						if (resobj.has("feed_unique_id")) {
							news.setFeedUniqueId(resobj.getString("feed_unique_id"));
						}
						if (resobj.has("feed_link")) {
							news.setLink(resobj.getString("feed_link"));
						}
						if (resobj.has("category_id")) {
							news.setCategory(resobj.getString("category_id"));
						}
						if (resobj.has("type")) {
							news.setType(resobj.getInt("type"));
						}
						if (resobj.has("country_code")) {
							news.setCountry(resobj.getString("country_code"));
						}

						// Each item is stored rather than added to newsList. A key missing from
						// the item leaves that News field unset.
						dbHandler.addNews(news);
						
					}
					
				}

			} else if (obj.has("status")) {
				// Without a news array, a status of false is taken as the end of the feed and
				// stops paging the same way an empty page does.
				boolean status = obj.getBoolean("status");
				if (!status) {
					isloadmore = false;
					load_more_text.setText("No More Data");
					expListView.removeFooter();
					Util.showMessage(getActivity(), "No records");
				}

			}

		} catch (Exception e) {
		}

		// Runs even when parsing threw, since the catch is empty. The list is rebuilt from
		// whatever the database holds for the current type and country, and only then is loading
		// cleared.
		getLoadedDataFromDb(type, countryCode);
		loadingMoreItems = false;
	
		
	}

	private String getTimeToAgo(String newsDate) {

		// Reads the stored date as yyyy-MM-dd HH:mm:ss in the device's default time zone and turns
		// it into a relative phrase through PrettyTime. If the text cannot be parsed, the result
		// stays a single space.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result = " ";
		try {
			date = formatter.parse(newsDate);
			result = pretty.format(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return result;
	}

	public void shareContent(News news) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String appUrl = "https://play.google.com/store/apps/details?id="
				+ getActivity().getPackageName();
		// The shared text is the title, a fixed app line and the store link for this package, each
		// on its own line.
		sendIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + "\nNews Ultimate\n"+appUrl);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	public void showFullStory(News news) {
		// The story opens only when online; DetailsActivity receives the link under the key
		// news_url.
		if (cd.isConnectingToInternet()) {
			Intent sendIntent = new Intent(getActivity(), DetailsActivity.class);
			sendIntent.putExtra("news_url", news.getLink());
			startActivity(sendIntent);
		} else {
			Util.showMessage(getActivity(), getResources().getString(R.string.no_network));
		}
	}

	/**
	 * Works only when the host activity is a MainActivity; any other host makes the cast throw.
	 */
	public void showCountriesDialog() {
		((MainActivity) getActivity()).showCountrySelection();
	}

	public void selectedCountry(String country) {
		session.setSelectedCountry(country);
		// Read back from the session rather than taken from the argument, so the code used below
		// is whatever the session yields after the change.
		countryCode = session.getCountryCode();

		if (cd.isConnectingToInternet()) {
			// Asks for the page currently in start, under the new code. The list is not cleared
			// here; parseNewsResult later rebuilds it from the rows stored for that code.
			requestNews();
		} else {
			Util.showMessage(getActivity(), getResources().getString(R.string.no_network));
		}
	}

	// fetching the data from database based on type and country code
	public void getDataFromDb(int type, String country) {

		News item;
		Cursor cursor;

		// Cleared in place, which keeps the adapter's list object.
		if (newsList.size() > 0) {
			newsList.clear();
		}

		dbHandler.open();
		cursor = dbHandler.getAllNews(country, type,
				"published");

		if (cursor != null) {
			// The cursor is positioned before counting. The do-while below runs only when there is
			// at least one row, so an empty cursor leaves the list empty.
			cursor.moveToFirst();
			int length = cursor.getCount();
			// The rows first read are the first page that the launch stored: counted once.
			if (isFirst) {
				isFirst = false;
				start++;
			}
			if (length > 0) {
				do {
					item = new News();
					item.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					item.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					item.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					item.setImagePath(cursor.getString(cursor
							.getColumnIndex("imagePath")));
					String pub_date = cursor.getString(cursor
							.getColumnIndex("published"));
					// The stored date is swapped for its relative form, so rows show how long ago
					// an item was published, not the raw timestamp.
					item.setPublished(getTimeToAgo(pub_date));
					item.setPublisher(cursor.getString(cursor
							.getColumnIndex("publisher")));
					item.setLink(cursor.getString(cursor
							.getColumnIndex("link")));
					item.setCategory(cursor.getString(cursor
							.getColumnIndex("category")));

					newsList.add(item);
				} while (cursor.moveToNext());
			}

		}

		// The cursor and the database are closed on every pass, so each read opens the database
		// anew.
		if (cursor != null)
			cursor.close();

		dbHandler.close();
		// The adapter holds newsList, so notifying it is enough to redraw the refilled rows.
		mAdapter.notifyDataSetChanged();

	}
	
	// fetching the data from database based on type and country code
		public void getLoadedDataFromDb(int type, String country) {

			// Reads the same way as getDataFromDb and is used after each network response, but it
			// never moves start.
			News item;
			Cursor cursor;

			if (newsList.size() > 0) {
				newsList.clear();
			}

			dbHandler.open();
			cursor = dbHandler.getAllNews(country, type,
					"published");

			if (cursor != null) {
				cursor.moveToFirst();
				int length = cursor.getCount();			
				if (length > 0) {
					do {
						item = new News();
						item.setId(cursor.getInt(cursor
								.getColumnIndex("id")));
						item.setTitle(cursor.getString(cursor
								.getColumnIndex("title")));
						item.setDescription(cursor.getString(cursor
								.getColumnIndex("description")));
						item.setImagePath(cursor.getString(cursor
								.getColumnIndex("imagePath")));
						String pub_date = cursor.getString(cursor
								.getColumnIndex("published"));
						item.setPublished(getTimeToAgo(pub_date));
						item.setPublisher(cursor.getString(cursor
								.getColumnIndex("publisher")));
						item.setLink(cursor.getString(cursor
								.getColumnIndex("link")));
						item.setCategory(cursor.getString(cursor
								.getColumnIndex("category")));

						newsList.add(item);
					} while (cursor.moveToNext());
				}

			}

			if (cursor != null)
				cursor.close();

			dbHandler.close();
			// Passes the refreshed rows to the list view through setData instead of notifying the
			// adapter.
			expListView.setData();

		}
	
	/**
	 * Showing Google Add Banners in bottom android
	 */
	private void loadAdView(View v) {
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) v.findViewById(R.id.bottomBar_add);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The ad is requested in any case; when offline, only the view is hidden.
		if (!cd.isConnectingToInternet()) {
			mAdView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {

		// The ad view follows the fragment through pause, resume and destroy, so it stops its work
		// while the fragment is not active.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh(){
		
		// Offline, the spinner that the swipe started is turned off here; online,
		// requestLatestNews turns it off when the request ends.
		if (cd.isConnectingToInternet()) {
			requestLatestNews();
		} else {
			Util.showMessage(getActivity(), getResources().getString(R.string.no_network));
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
	private void requestLatestNews() {
		swipeRefreshLayout.setRefreshing(true);
		
		if (queue == null) queue = Volley.newRequestQueue(getActivity());

		String feed = countryCode;
		if (countryCode.equals("in")) {
			feed = "english";
		}

		// Always page 1 with 15 items. start, limit, loadingMoreItems and isloadmore are left
		// alone, so paging continues where it was.
		String url = "http://feeds.example/" + feed + "/feed.php?"
				+ "category=" + type + "&page=" + 1 + "&limit=" + 15;
		Log.d("News Url", url);

		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Log.d("Response", response.toString());

							parseLatestNewsResult(response);
							// On success the spinner stops only when the response is non-null; the
							// error listener below stops it in all cases.
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						swipeRefreshLayout.setRefreshing(false);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Util.socket_timeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(postRequest);

	}
	
	
	/**
	 * Uses the same item mapping as parseNewsResult, but it neither moves start nor ends paging; a
	 * status of false only shows a message.
	 */
	private void parseLatestNewsResult(JSONObject obj) {
		try {
			if (obj.has("news")) {

				JSONArray array = obj.getJSONArray("news");
				News news;
				if (array != null) {
					
					int length = array.length();					
					for (int i = 0; i < length; i++) {
						JSONObject resobj = array.getJSONObject(i);

						news = new News();
						if (resobj.has("feed_title")) {
							news.setTitle(resobj.getString("feed_title"));
						}
						if (resobj.has("feed_description")) {
							news.setDescription(Util.convertString(resobj.getString("feed_description")));
						}
						if (resobj.has("feed_image_path")) {
							news.setImagePath("http:" + resobj.getString("feed_image_path"));
						}
						if (resobj.has("publisher")) {
							news.setPublisher(resobj.getString("publisher"));
						}
						if (resobj.has("feed_id")) {
							news.setId(resobj.getInt("feed_id"));
						}
						if (resobj.has("published_date")) {
							news.setPublished(resobj.getString("published_date"));
						}
						if (resobj.has("feed_unique_id")) {
							news.setFeedUniqueId(resobj.getString("feed_unique_id"));
						}
						if (resobj.has("feed_link")) {
							news.setLink(resobj.getString("feed_link"));
						}
						if (resobj.has("category_id")) {
							news.setCategory(resobj.getString("category_id"));
						}
						if (resobj.has("type")) {
							news.setType(resobj.getInt("type"));
						}
						if (resobj.has("country_code")) {
							news.setCountry(resobj.getString("country_code"));
						}

						dbHandler.addNews(news);
					}
					
				}

			} else if (obj.has("status")) {
				boolean status = obj.getBoolean("status");
				if (!status) {
					Util.showMessage(getActivity(), "No records");
				}

			}

		} catch (Exception e) {
		}

		// As in parseNewsResult, the list is rebuilt from the database even when parsing failed.
		getLoadedDataFromDb(type, countryCode);		
		
	}

	/**
	 * Implements for loading more data from servere.
	 */
	@Override
	public void loadData() {

		// Online, it requests the next page while paging is still open, or removes the footer once
		// it has ended. Offline, it calls removeFooterOnly and leaves isloadmore set, so a later
		// call can still page.
		if (cd.isConnectingToInternet()) {
			if (isloadmore) {
				requestNews();
			}else{
				expListView.removeFooter();
			}
		} else {
			Util.showMessage(getActivity(), getResources().getString(R.string.no_network));
			expListView.removeFooterOnly();
		}
	}
}
