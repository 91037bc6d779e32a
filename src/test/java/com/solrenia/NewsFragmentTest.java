/*
 * Drives the NewsFragment pages of a MainActivity started through Servers.launchMain, against the
 * backend whose recorded requests the tests count. The fields are set before each test: page 0 and
 * its list are checked for stored rows, paging to the end of the feed, pull-to-refresh, offline
 * messages, switching edition, row recycling, sharing and the full story.
 */
package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenia.adapter.MyFragmentPagerAdapter;
import com.solrenia.expandview.CustomExpandbleView;
import com.solrenia.fragment.NewsFragment;
import com.solrenia.model.News;
import com.solrenia.util.SessionManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	/**
	 * Kept so tests can take main through pause, stop and restart.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;
	NewsFragment page;
	CustomExpandbleView list;

	private NewsFragment page(int position) {
		return (NewsFragment) ((MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(position);
	}

	private CustomExpandbleView list(int position) {
		// The list lives in the fragment's view, so the fragment must already have created it.
		return (CustomExpandbleView) page(position).getView().findViewById(R.id.expandable_listview);
	}

	@Before
	public void setUp() throws Exception {
		controller = Servers.launchMain();
		main = controller.get();
		page = page(0);
		list = list(0);
	}

	private List<String> feedRequests(String query) {
		// Filters the request lines the backend recorded, in order, by a substring such as
		// category=1&.
		return Servers.backend.requests.stream().filter(r -> r.contains(query)).collect(Collectors.toList());
	}

	private View row(int group) {
		// Builds the first child of a group straight from the adapter with no recycled view; that
		// child holds the description, full story and share controls.
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	private void scrollToEnd() {
		// Selecting the last row, footer included, brings the end into view so the list asks for a
		// page.
		list.setSelection(list.getCount() - 1);
	}

	@Test
	public void rowsFromTheDatabasePageInToTheEndOfTheFeed() throws Exception {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(10, adapter.getGroupCount());
		View header = adapter.getGroupView(0, false, null, list);
		assertEquals("Monsoon session of parliament opens with farm bill debate",
				((TextView) header.findViewById(R.id.news_title)).getText().toString());
		// The publisher line ends in a relative age ending with ago.
		assertTrue(((TextView) header.findViewById(R.id.news_publisher)).getText().toString().endsWith("ago"));
		assertTrue(((TextView) row(0).findViewById(R.id.news_description)).getText().toString().startsWith("Monsoon session"));

		// The launch stored each category's first page: Business shows its 3 rows at once.
		assertEquals(3, list(3).getExpandableListAdapter().getGroupCount());

		// Counted before the lifecycle round trips, so later checks count only the requests the
		// scrolling causes.
		int before = feedRequests("category=1&").size();
		// Back from a full story, then Home and back: the rows are read again, the page counter stays.
		row(0).findViewById(R.id.news_fullstory).performClick();
		controller.pause().stop().restart().start().resume();
		controller.pause().stop().restart().start().resume();
		// The count is still 10, so reading the rows again replaced them rather than adding to
		// them.
		assertEquals(10, adapter.getGroupCount());
		// Each page that comes in leaves the list at its end, so the next one follows until the feed ends.
		scrollToEnd();
		TextView loadMore = (TextView) page.getView().findViewById(R.id.load_more_text);
		// waitFor keeps the main looper running, so each page that arrives sets off the next until
		// the footer text reads No More Data.
		Servers.waitFor(() -> "No More Data".equals(loadMore.getText().toString()));
		assertEquals(0, list.getFooterViewsCount());
		// The first 10 rows grow to 25 over pages 2, 3 and 4, and the footer is gone once the feed
		// ends.
		assertEquals(25, adapter.getGroupCount());
		// The text between category and &limit shows each page asked for once, in order.
		assertEquals(List.of("category=1&page=2", "category=1&page=3", "category=1&page=4"),
				feedRequests("category=1&").stream().skip(before).map(r -> r.substring(r.indexOf("category"), r.indexOf("&limit"))).collect(Collectors.toList()));
		// Scrolling after the end asks for nothing, since isEnd is set, so the count stays three
		// above before.
		scrollToEnd();
		// The sleep and the empty wait give any stray request time to reach the backend before the
		// count is checked.
		Thread.sleep(200);
		Servers.waitFor(() -> true);
		assertEquals(before + 3, feedRequests("category=1&").size());
	}

	@Test
	public void pullToRefreshFetchesTheFirstPage() throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout);
		// Counts first-page requests for 15 rows, the request a pull makes.
		int before = feedRequests("category=1&page=1&limit=15").size();
		page.onRefresh();
		assertTrue(swipe.isRefreshing());
		Servers.waitFor(() -> !swipe.isRefreshing());
		assertEquals(before + 1, feedRequests("category=1&page=1&limit=15").size());
		// The refresh leaves exactly the 15 fresh rows in the list.
		assertEquals(15, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void offlinePagingRefreshAndFullStoryShowTheNoNetworkMessage() {
		// Clears the active network, so ConnectionDetector reports offline before any request is
		// made.
		Servers.network(false);
		String noNetwork = main.getString(R.string.no_network);
		page.loadData();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		// The offline paging attempt removes the loading footer.
		assertEquals(0, list.getFooterViewsCount());
		ShadowToast.reset();
		page.onRefresh();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		// The refresh spinner is stopped at once instead of being left running.
		assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
		ShadowToast.reset();
		row(0).findViewById(R.id.news_fullstory).performClick();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectedCountrySavesTheEditionAndFetchesItsFeed() throws Exception {
		int before = feedRequests("/uk/feed.php?category=1&").size();
		// Saves the edition and fetches its category 1 feed from the /uk/ path.
		page.selectedCountry("U.K");
		assertEquals("U.K", new SessionManager(main).getSelectedCountry());
		Servers.waitFor(() -> feedRequests("/uk/feed.php?category=1&").size() == before + 1);
		// A pull then brings the edition's first page: its 2 rows show, not India's stored beside them.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout);
		page.onRefresh();
		Servers.waitFor(() -> !swipe.isRefreshing());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Rail strike called off after late talks", ((News) list.getExpandableListAdapter().getGroup(0)).getTitle());
	}

	@Test
	public void aRowWithoutAnImageClearsTheImageOfTheViewItReuses() throws Exception {
		News pictured = new News();
		pictured.setImagePath("http://appserver.example/images/1.png");
		// A standalone adapter over one item with an image and one without, so the recycling case
		// is built directly.
		ExpandableListAdapter adapter = new com.solrenia.adapter.ExpandableListAdapter(main, List.of(pictured, new News()), page);
		View row = adapter.getGroupView(0, false, null, list);
		ImageView image = (ImageView) row.findViewById(R.id.news_image);
		// Waits for Picasso to deliver the first image before the row is reused.
		Servers.waitFor(() -> image.getDrawable() != null);
		// Group 0's row is passed as the recycled view for group 1, so this bind must leave the
		// image empty.
		adapter.getGroupView(1, false, row, list);
		assertNull(image.getDrawable());
	}

	@Test
	public void shareSendsTheTitleAndStoreLink() {
		// Row 1's share text is its title, the app name and the store link, one per line.
		row(1).findViewById(R.id.news_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Metro line extension cleared for the capital region\nNews Ultimate\n"
				+ "https://play.google.com/store/apps/details?id=com.solrenia", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fullStoryShowsTheItemsLink() {
		row(0).findViewById(R.id.news_fullstory).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// Built from the intent the click started, so the URL checked is the one that arrived in
		// that intent.
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		assertEquals("http://stories.example/english/1",
				shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
