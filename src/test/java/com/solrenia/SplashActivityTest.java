package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.solrenia.util.DatabaseHandler;
import com.solrenia.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	SessionManager session;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		session = new SessionManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunListsEditionsAndTapStoresNewsThenOpensMain() throws Exception {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.countiesList);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.coutry_layout).getVisibility());
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("South Africa", list.getAdapter().getItem(4));

		list.performItemClick(null, 0, 0);
		Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("India", session.getSelectedCountry());
		DatabaseHandler db = new DatabaseHandler(activity);
		db.open();
		assertEquals(10, db.getAllNews("in", 1, "published").getCount());
		assertEquals(3, db.getAllNews("in", 4, "published").getCount());
	}

	@Test
	public void laterLaunchLoadsTheSavedEditionAtOnce() throws Exception {
		session.setSelectedCountry("U.K");
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.coutry_layout).getVisibility());
		Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("GET http://appserver.example/uk/allnews.php?limit=10",
				Servers.backend.requests.get(Servers.backend.requests.size() - 1));
	}

	@Test
	public void offlineShowsNoNetworkAndATapRetries() throws Exception {
		session.setSelectedCountry("India");
		Servers.network(false);
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View noNetwork = activity.findViewById(R.id.no_networkview);
		assertEquals(View.VISIBLE, noNetwork.getVisibility());
		assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());

		Servers.network(true);
		noNetwork.performClick();
		Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	@Test
	public void serverErrorShowsNoNetworkView() throws Exception {
		session.setSelectedCountry("India");
		System.setProperty("http.proxyPort", "1");
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Servers.waitFor(() -> activity.findViewById(R.id.no_networkview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progressView).getVisibility());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
