/*
 * Shared helpers for the Robolectric tests. start launches the backend once per JVM and sets its
 * system properties on every call. waitFor runs the main looper while background threads finish.
 * network switches the reported connection off and on. launchMain takes a first launch through the
 * splash screen to a started MainActivity.
 */
package com.solrenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.NewsBackend;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in backend (stubs/backend) once, points the app's HTTP, HTTPS and SMTP settings
 * at it, and waits for the app's background work while the main looper runs.
 */
public class Servers {

	/**
	 * Shared by all tests in the JVM; tests read its recorded requests and mails.
	 */
	public static NewsBackend backend;

	public static NewsBackend start() throws Exception {
		if (backend == null) {
			backend = NewsBackend.start(0, 0, 0, Paths.get("stubs/backend"));
		}
		// Set on every call, so each test class gets them whichever class started the backend.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(backend.httpsProxyPort()));
		// The app's HTTPS traffic goes through the backend's proxy, so the JVM is made to trust
		// the store that proxy's certificates come from.
		System.setProperty("javax.net.ssl.trustStore", "stubs/backend/stand-in.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
		// SendMail reads these, so its mail goes to the backend's SMTP port.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(backend.smtpPort()));
		return backend;
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 25 ms of looper time plus 25 ms of real sleep, about 10 s of each,
		// so background threads can finish and post their results to the main thread.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		// One last idle runs whatever the final round posted before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits for a toast with this text, then forgets the toasts shown so far. */
	public static void toast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static boolean shows(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The network info saved when going offline and restored when going back online.
	 */
	private static NetworkInfo connected;

	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			// Saved only on the way off, so network(true) with no earlier network(false) sets
			// null, which reads as offline.
			connected = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	/** A first launch as a user makes it: SplashActivity, a tap on India, then MainActivity. */
	public static ActivityController<MainActivity> launchMain() throws Exception {
		start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((ListView) splash.findViewById(R.id.countiesList)).performItemClick(null, 0, 0);
		// The splash starts MainActivity only after its background work, so the looper runs until
		// it does.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Built from the splash's own intent, so MainActivity gets the same extras.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
