/*
 * Shows a fixed list of country names with the action bar hidden. Tapping a name saves it in the
 * session, clears the first-run flag and opens SplashActivity. It then finishes itself, so Back
 * does not return to this picker.
 */
package com.solrenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solrenia.util.SessionManager;
import com.solrenia.util.Util;

public class CountryActivity extends SherlockFragmentActivity {

	Context context;
	
	SessionManager session;
	ListView dialog_ListView;
	ActionBar mActionBar;
	
	/**
	 * The names are shown and stored exactly as written here, and their order sets the row
	 * positions in the list.
	 */
	String[] listCountries = {
			"India","U.S","U.K",
			"Australia","South Africa"
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_country_selection);
		
		mActionBar=getSupportActionBar();
		mActionBar.hide();
		
		context = this;
		
		
		session = new SessionManager(getApplicationContext());

		dialog_ListView = (ListView) findViewById(R.id.dialoglist);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.view_country_row,listCountries);

		dialog_ListView.setAdapter(adapter);
		dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String selectedCountry = parent.getItemAtPosition(position).toString();

				// An empty name is refused with a message, and in that case the session is left
				// unchanged.
				if(selectedCountry.length()>0){
					session.setSelectedCountry(selectedCountry);
					session.setFirst(false);
					Intent intent = new Intent(CountryActivity.this,SplashActivity.class);
					startActivity(intent);
					// Finishing removes the picker from the back stack once a country has been
					// saved.
					finish();
				}else{
					Util.showMessage(context, "Please select country");
				}
			}
		});
	}
}
