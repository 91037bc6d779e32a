/*
 * Activity that only inflates the activity_post layout and adds no behaviour of its own.
 */
package com.solrenia;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class PostActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
	}
}
