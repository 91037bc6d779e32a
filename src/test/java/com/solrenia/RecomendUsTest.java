/*
 * Checks the RecomendUs screen after a MainActivity launch. A completed share marks the app
 * recommended, finishes the screen and cancels MainActivity.timer; cancelling only finishes. The
 * plus-one button opens the store page, while the same button in RecomendUsDialog starts nothing.
 */
package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solrenia.dialog.RecomendUsDialog;
import com.solrenia.util.SessionManager;

import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecomendUsTest {

	static final String STORE = "https://play.google.com/store/apps/details?id=com.solrenia";
	RecomendUs activity;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		// MainActivity is launched first so the static MainActivity.timer is set up, which the
		// share test expects to be cancelled.
		Robolectric.buildActivity(MainActivity.class).setup();
		activity = Robolectric.buildActivity(RecomendUs.class).setup().get();
	}

	@Test
	public void sharingMarksTheAppRecommendedAndStopsThePrompts() {
		activity.findViewById(R.id.share_button).performClick();
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		// The share is started for a result with request code 14, so its outcome comes back to the
		// activity.
		assertEquals(14, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		assertEquals("text/plain", share.intent.getType());
		assertEquals("New trending News app, in your hands " + STORE, share.intent.getStringExtra(Intent.EXTRA_TEXT));

		// RESULT_OK is the completed share that sets the recommended flag.
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		assertTrue(new SessionManager(activity).isRecomended());
		assertTrue(activity.isFinishing());
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this shows
		// no further prompts can be scheduled on it.
		assertThrows(IllegalStateException.class, () -> MainActivity.timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void cancellingClosesWithoutRecommending() {
		activity.findViewById(R.id.share_button).performClick();
		// Takes the started intent from the plain queue; RESULT_CANCELED still finishes the screen
		// but leaves the flag unset.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertFalse(new SessionManager(activity).isRecomended());

		// A fresh instance, so the cancel button is checked on its own.
		RecomendUs other = Robolectric.buildActivity(RecomendUs.class).setup().get();
		other.findViewById(R.id.cancel_button).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void plusOneButtonOpensTheStorePage() {
		activity.findViewById(R.id.plus_one_button).performClick();
		ShadowActivity.IntentForResult plusOne = shadowOf(activity).getNextStartedActivityForResult();
		// Started with request code 0 and the store page as its data.
		assertEquals(0, plusOne.requestCode);
		assertEquals(STORE, plusOne.intent.getDataString());
	}

	@Test
	public void recomendUsDialogShowsThePlusOneButton() {
		RecomendUsDialog dialog = Robolectric.buildActivity(RecomendUsDialog.class).setup().get();
		View button = dialog.findViewById(R.id.plus_one_button);
		assertTrue(button.isShown());
		button.performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}
}
