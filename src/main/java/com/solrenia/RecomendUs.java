/*
 * Prompt, opened by MainActivity's timer, that asks the user to recommend the app. The share
 * button starts a Google+ share with request code 14. A RESULT_OK reply marks the session as
 * recommended and cancels MainActivity's static timer, and any reply for that code closes the
 * prompt. The +1 button uses request code 0 and is set up again on every resume. Touches outside
 * the window do not dismiss it.
 */
package com.solrenia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.solrenia.util.SessionManager;

public class RecomendUs extends Activity {
	
	private static final String URL = "https://play.google.com/store/apps/details?id=";
	/**
	 * Used for the +1 button, so its results are kept apart from the share request, code 14.
	 */
	private static final int REQUEST_CODE = 0;
	PlusOneButton mPlusOneButton;
	private SessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		session = new SessionManager(getApplicationContext());
		
		setContentView(R.layout.activity_recomend_us);
		
		// Together with onTouchEvent, this makes a tap outside the window leave the prompt open.
		// Only the cancel button or a share result closes it.
		setFinishOnTouchOutside(false);
		
		LinearLayout shareButton = (LinearLayout)findViewById(R.id.share_button);
		Button cancel_button = (Button)findViewById(R.id.cancel_button);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new PlusShare.Builder(RecomendUs.this)
			    .setType("text/plain")
			    .setText("New trending News app, in your hands")
			    .setContentUrl(Uri.parse(URL+getApplicationContext().getPackageName()))
			    .getIntent();

			startActivityForResult(shareIntent, 14);
			}
		});
		
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		
        
		mPlusOneButton = (PlusOneButton)findViewById(R.id.plus_one_button);
		
		 mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {

		      @Override
		      public void onPlusOneClick(Intent intent) {

		          startActivityForResult(intent, REQUEST_CODE);
		      }
		 });
		
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		if (requestCode == 14) {

			if(resultCode== Activity.RESULT_OK)
			{
				// The saved flag makes MainActivity's timer task open nothing later, even after a
				// new timer is created on resume.
				session.setRecomended(true);
				// Cancelling the shared static timer stops the prompts right away, before
				// MainActivity resumes.
				MainActivity.timer.cancel();
				finish();
			}else
			{
				finish();
			}

		}
}	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set up again on each resume so the button reflects any +1 made in the activity started
		// with REQUEST_CODE.
		mPlusOneButton.initialize(URL+getApplicationContext().getPackageName(), REQUEST_CODE);
		}
	
	
@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false for ACTION_OUTSIDE, so outside touches are never handled. Every other
		// event is passed to the default handling.
		return MotionEvent.ACTION_OUTSIDE!=event.getAction()&&super.onTouchEvent(event);
	}
}
