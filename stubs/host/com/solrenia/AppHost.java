/*
 * The app's host for the README's start command (stubs/run-app): Robolectric stands in for the
 * device. It points the app at the stand-in backend (-Dbackend.httpPort, -Dbackend.smtpPort),
 * launches SplashActivity and prints each screen it reaches: the activity's name and the texts
 * it shows. Given -Dedition=NAME it taps that row of the edition list as a user would, and
 * follows the activities the app starts from there.
 */
package com.solrenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenia.util.Constants;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("backend.httpPort", "18080"));
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", System.getProperty("backend.smtpPort", "12525"));

		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(activity);
		int position = Arrays.asList(Constants.list).indexOf(System.getProperty("edition", ""));
		if (position < 0) {
			return;
		}
		ListView editions = (ListView) activity.findViewById(R.id.countiesList);
		System.out.println("-- tap: " + Constants.list[position]);
		editions.performItemClick(editions.getChildAt(position), position, position);
		for (Intent next = await(activity); next != null; next = await(activity)) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			await(activity);
			show(activity);
		}
	}

	/** Runs the main looper for up to five seconds, until the activity starts another one. */
	private static Intent await(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
