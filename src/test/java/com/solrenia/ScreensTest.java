/*
 * Checks PostActivity's layout and the Tab1 and Tab2 sample fragments hosted in it, including that
 * a trip through the background does not add rows again.
 */
package com.solrenia;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenia.fragment.Tab1;
import com.solrenia.fragment.Tab2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void postActivityShowsItsLayout() {
		PostActivity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		// android.R.id.content holds exactly the one root view that setContentView placed there.
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void sampleTabsListThreeRows() throws Exception {
		Servers.start();
		for (Fragment tab : new Fragment[] { new Tab1(), new Tab2() }) {
			// A new host for each tab, so each fragment is checked in a fresh activity.
			ActivityController<PostActivity> host = Robolectric.buildActivity(PostActivity.class).setup();
			// The pending transaction is run at once, so the tab's view exists on the next line.
			host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
			host.get().getSupportFragmentManager().executePendingTransactions();
			ListView list = (ListView) tab.getView().findViewById(R.id.listView);
			assertEquals(3, list.getCount());
			// Back from the background: the same three rows, not three more.
			host.pause().stop().restart().start().resume();
			assertEquals(3, list.getCount());
			// Row 1 is built with no recycled view and checked for its title.
			TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.news_title);
			assertEquals("Turkey Says Suicide Bombing Kills Dozens in Town Near Syria", title.getText().toString());
		}
	}
}
