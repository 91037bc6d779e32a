/*
 * Checks the first-run country picker. It offers five editions, and tapping the second one saves
 * U.S, clears the first-run flag, starts SplashActivity and finishes the picker.
 */
package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.solrenia.util.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryActivityTest {

	@Test
	public void pickingACountrySavesItAndGoesToSplash() {
		CountryActivity activity = Robolectric.buildActivity(CountryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.dialoglist);
		assertEquals(5, list.getAdapter().getCount());
		// Only the position and id reach the click listener, so the view can be null; position 1
		// is U.S.
		list.performItemClick(null, 1, 1);

		SessionManager session = new SessionManager(activity);
		assertEquals("U.S", session.getSelectedCountry());
		assertFalse(session.isFirst());
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
