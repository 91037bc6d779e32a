/*
 * Settings screen that MainActivity opens for a result. Tapping a country row returns its position
 * as the "result" extra with RESULT_OK and closes the screen. A share row sends a plain-text
 * ACTION_SEND containing the store link built from the package name. The home icon is collapsed
 * and replaced with a custom bar whose back button finishes without setting a result.
 */
package com.solrenia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class MenuSettings extends SherlockFragmentActivity {

	ActionBar mActionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_settings);
		
		setActionBarTitle();
		
	ListView countryList=(ListView)findViewById(R.id.countryList);
	LinearLayout shareit_=(LinearLayout)findViewById(R.id.shareit_);
		
		CountryAdapter adapter = new CountryAdapter(MenuSettings.this);
		countryList.setAdapter(adapter);
		
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent returnIntent = new Intent();
				// The position is zero-based, and the caller uses it as an index into
				// Constants.list.
				returnIntent.putExtra("result", position);
				// setResult must come before finish, because the result is read when the activity
				// finishes.
				setResult(RESULT_OK,returnIntent); 
				 
				 finish();
				
			}
		});
		
		shareit_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    // Appending the package name makes the link point at this app's own store listing.
			    sendIntent.putExtra(Intent.EXTRA_TEXT,"Hey check out this app at: https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
			    sendIntent.setType("text/plain");
			    startActivity(sendIntent);
				
			}
		});
	}

	/**
	 * Collapses the home icon area, in the same way as MainActivity, and installs the
	 * custom_topbar_title view. Its back button just closes the screen.
	 */
	private void setActionBarTitle() {
		
		mActionBar=getSupportActionBar();

			View homeIcon = findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home
					: R.id.abs__home);

			((View) homeIcon.getParent()).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			((View) homeIcon.getParent()).setVisibility(View.GONE);

			homeIcon.setVisibility(View.GONE);

			mActionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Create a view for custom action view.
			View mCustomView = inflater.inflate(R.layout.custom_topbar_title, null);
			
			ImageView btton_back = (ImageView)mCustomView.findViewById(R.id.btton_back);
		
			btton_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No setResult is called here, so the caller gets RESULT_CANCELED and leaves
					// the country unchanged.
					finish();
				}
			});
			
			mActionBar.setCustomView(mCustomView);
	}
}
