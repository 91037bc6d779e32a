/*
 * Drives a MainActivity reached by the same first-launch path a user takes, so every test starts
 * with India selected. The tests cover tab and pager sync, the title switch, the settings menu
 * round trip with and without a choice, the country dialog from a page and the recommend timer
 * task.
 */
package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.solrenia.fragment.NewsFragment;
import com.solrenia.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity main;
	SessionManager session;

	@Before
	public void setUp() throws Exception {
		// launchMain picks India on the splash screen, which is why the back test expects India to
		// stay.
		main = Servers.launchMain().get();
		session = new SessionManager(main);
	}

	@Test
	public void tabsAndPagesFollowEachOtherAndTitlesSwitchViews() {
		ActionBar bar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(9, bar.getTabCount());
		assertEquals("Top Stories", bar.getTabAt(0).getText());
		assertEquals("Health", bar.getTabAt(8).getText());
		// Tab and page follow each other both ways: selecting tab 3 moves the pager to 3, and
		// moving the pager to 5 selects tab 5.
		bar.selectTab(bar.getTabAt(3));
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(5);
		assertEquals(5, bar.getSelectedNavigationIndex());

		// The two custom title views switch between the coming-soon panel and the pager.
		bar.getCustomView().findViewById(R.id.title2).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.coming_soon).getVisibility());
		assertEquals(View.GONE, pager.getVisibility());
		bar.getCustomView().findViewById(R.id.title1).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.coming_soon).getVisibility());
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Passes only if a result with code 1 and an empty bundle is taken without an exception.
		main.onReceiveResult(1, new Bundle());
	}

	@Test
	public void menuSettingsEditionRestartsThroughSplash() {
		main.getSupportActionBar().getCustomView().findViewById(R.id.btton_settings).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MenuSettings.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(14, request.requestCode);

		// MenuSettings is built from the very intent main started, so it gets whatever main put in
		// it.
		MenuSettings menu = Robolectric.buildActivity(MenuSettings.class, request.intent).setup().get();
		menu.findViewById(R.id.shareit_).performClick();
		Intent share = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.solrenia"));
		ListView list = (ListView) menu.findViewById(R.id.countryList);
		// Row 5 of the menu's country list is Singapore; picking it finishes the menu with a
		// result.
		list.performItemClick(null, 5, 5);
		assertTrue(menu.isFinishing());

		// Hands the menu's result code and intent back to main, as the platform does when the menu
		// closes; main then saves the edition and restarts through the splash screen.
		shadowOf(main).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals("Singapore", session.getSelectedCountry());
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuSettingsBackChangesNothing() {
		main.getSupportActionBar().getCustomView().findViewById(R.id.btton_settings).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		MenuSettings menu = Robolectric.buildActivity(MenuSettings.class, request.intent).setup().get();
		menu.getSupportActionBar().getCustomView().findViewById(R.id.btton_back).performClick();
		assertTrue(menu.isFinishing());
		// Back leaves no result intent, so main keeps India and stays open.
		shadowOf(main).receiveResult(request.intent, shadowOf(menu).getResultCode(), null);
		assertEquals("India", session.getSelectedCountry());
		assertFalse(main.isFinishing());
	}

	@Test
	public void countryDialogFromAPageSavesTheChoiceAndRestarts() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		NewsFragment page = (NewsFragment) ((com.solrenia.adapter.MyFragmentPagerAdapter) pager.getAdapter()).getItem(0);
		// The page's dialog lists four editions, one fewer than the first-run picker; position 2
		// is U.K.
		page.showCountriesDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.dialoglist);
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);

		assertEquals("U.K", session.getSelectedCountry());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		// The restart intent must carry FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void timerOpensTheRecommendPromptUntilRecommended() {
		// The task is run by hand instead of waiting for the timer: the first run opens
		// RecomendUs, and once the session says recommended, a second run starts nothing.
		main.recommendTask.run();
		assertEquals(RecomendUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		session.setRecomended(true);
		main.recommendTask.run();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
