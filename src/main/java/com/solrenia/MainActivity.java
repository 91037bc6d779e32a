/*
 * Hosts the main screen: a ViewPager whose pages stay in step with action-bar tabs in both
 * directions, and a custom top bar. In the top bar, two titles switch between the pager and a
 * "coming soon" view, and a settings button opens MenuSettings. A country chosen in MenuSettings
 * (request 14) or passed to selectedCountry is saved in the session, and the app restarts through
 * SplashActivity. While the activity is resumed, a static Timer opens RecomendUs every three
 * minutes until the session is marked as recommended. onPause and onDestroy cancel that timer, and
 * RecomendUs can also cancel it through the static field.
 */
package com.solrenia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solrenia.adapter.MyFragmentPagerAdapter;
import com.solrenia.dialog.CountriesDialog1;
import com.solrenia.dialog.SettingsDialog;
import com.solrenia.service.DownloadResultReceiver;
import com.solrenia.util.ConnectionDetector;
import com.solrenia.util.Constants;
import com.solrenia.util.DatabaseHandler;
import com.solrenia.util.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SherlockFragmentActivity implements DownloadResultReceiver.Receiver{
		
	ConnectionDetector cd;

	/**
	 * Tabs are added in this order, and a tab's position goes straight to setCurrentItem, so the
	 * title at index i labels pager page i.
	 */
	String[] tabsTitles={"Top Stories","Nation","World","Business","Sports","Entertainment","Technology","Science","Health"};

	ActionBar mActionBar;
	ViewPager mPager;
	SettingsDialog settingsDialog;

	DatabaseHandler dbHandler;

	public SessionManager session;
	
	private DownloadResultReceiver mReceiver;
	
	TextView title1,title2,coming_soon;
	
	public static int news_type = 1;
	
/**
 * Static so that RecomendUs can cancel it as MainActivity.timer. It holds only the Timer from the
 * most recent setTimer call.
 */
static	Timer timer;
	TimerTask recommendTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		session = new SessionManager(getApplicationContext());

		cd = new ConnectionDetector(getApplicationContext());

		dbHandler = new DatabaseHandler(getApplicationContext());
		
		coming_soon = (TextView)findViewById(R.id.coming_soon);
		
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mPager = (ViewPager) findViewById(R.id.pager);

		FragmentManager fm = getSupportFragmentManager();
		
		ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
			 @Override
			 public void onPageSelected(int position) {
				 super.onPageSelected(position);
				 // Keeps the selected tab in step with swipes. The tab listener below does the
				 // reverse, moving the pager when a tab is picked.
				 mActionBar.setSelectedNavigationItem(position);
			 }
			};
			
			mPager.setOnPageChangeListener(pageChangeListener);
		
			// With nine pages, a limit of 8 on each side keeps every page alive whichever page is
			// current.
			mPager.setOffscreenPageLimit(8);

             MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(fm);
			
			
		mPager.setAdapter(fragmentPagerAdapter);

		// On Honeycomb and later the native action bar's home view is used, and on older versions
		// ActionBarSherlock's own view. Collapsing its parent to zero size frees the space for the
		// custom view.
		View homeIcon = findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : R.id.abs__home);

		((View) homeIcon.getParent()).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		((View) homeIcon.getParent()).setVisibility(View.GONE);

		homeIcon.setVisibility(View.GONE);

		mActionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Create a view for custom action view.
		View mCustomView = inflater.inflate(R.layout.custom_topbar_view, null);
		
		title1 = (TextView)mCustomView.findViewById(R.id.title1);
		title2 = (TextView)mCustomView.findViewById(R.id.title2);
		ImageView btton_settings = (ImageView)mCustomView.findViewById(R.id.btton_settings);
		
		btton_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MenuSettings.class);
				// Request code 14 is matched in onActivityResult.
				startActivityForResult(intent,14);
			}
		});
		
		title1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coming_soon.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				// The active title turns orange and the other turns black. title2's listener does
				// the mirror image.
				title1.setTextColor(Color.parseColor("#e65626"));
				title2.setTextColor(Color.parseColor("#000000"));
			}
		});
		
		title2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coming_soon.setVisibility(View.VISIBLE);
				mPager.setVisibility(View.GONE);
				title2.setTextColor(Color.parseColor("#e65626"));
				title1.setTextColor(Color.parseColor("#000000"));
				
			}
		});
		mActionBar.setCustomView(mCustomView);

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mPager.setCurrentItem(tab.getPosition());
			}

			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		for (String tabTitle : tabsTitles) {
			ActionBar.Tab tabHeader = mActionBar.newTab().setText(tabTitle).setTabListener(tabListener);
			mActionBar.addTab(tabHeader);
		}
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 // MenuSettings returns the tapped row's position, and it is used as an index into
	 // Constants.list. Both must therefore list countries in the same order. A missing extra
	 // defaults to index 0.
	 if (requestCode == 14) {
	 if(resultCode == RESULT_OK){
	 int result=data.getIntExtra("result",0);
	 session.setSelectedCountry(Constants.list[result]);
	 // Restarting through SplashActivity and finishing this activity reloads the content for the
	 // new country.
	 Intent i = new Intent(MainActivity.this,SplashActivity.class);
	 startActivity(i);
	 finish();
	 }
	 }
	 }
  
	/**
	 * The first prompt comes after 180000 ms, and it repeats every 1000*60*3 = 180000 ms. Each
	 * call builds a new Timer, and onResume calls this method every time, which is why onPause
	 * cancels the previous one.
	 */
	private void setTimer(){
		recommendTask = new TimerTask() {
			@Override
			public void run() {
				// run executes on the Timer's background thread. Once the session flag is set, the
				// ticks keep firing but open nothing.
				if(!session.isRecomended()){
				Intent intent = new Intent(getApplicationContext(), RecomendUs.class);
				startActivity(intent);
				}
			}
		};

		timer = new Timer();
		timer.schedule(recommendTask, 180000L, 1000 * 60 * 3);
		}
	
	public void selectedCountry(String country) {

		session.setSelectedCountry(country);
		Intent i = new Intent(MainActivity.this,SplashActivity.class);
		// NEW_TASK with CLEAR_TOP clears activities above any existing SplashActivity before the
		// restart.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);		
        startActivity(i);
		finish();
	}
	
		public void showCountrySelection() {
			CountriesDialog1 countriesDialog = new CountriesDialog1(this);
			// The animation style is set on the window attributes before show().
			countriesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			countriesDialog.show();
		}
	
	

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
	
		switch (resultCode) {
		case 1:
			resultData.getString("result");
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onPause() {
		
		// Stops further prompts while the activity is not in the foreground. The next onResume
		// creates a fresh timer.
		if(timer!=null)
		{
			timer.cancel();
			
		}
		
		if(settingsDialog != null)
		settingsDialog.dismiss();
		super.onPause();
	}
	
	 @Override
	public void onResume() {
		
		super.onResume();
		setTimer();
		}
	 
	 @Override
	 public void onDestroy() {
	  if(timer!=null)
	  {
	   timer.cancel();
	   
	  }
	  super.onDestroy();
	 }
}
