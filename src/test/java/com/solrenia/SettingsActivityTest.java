/*
 * Goes through the account screens against the backend. One test registers, follows the mailed
 * activation link, logs in, sees the details again in a new instance and signs out. The other
 * checks the country list, field-by-field validation, a duplicate registration, offline
 * registration, a wrong password and the switching between panels.
 */
package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.solrenia.util.HTTPPost;
import com.solrenia.util.SessionManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	SettingsActivity activity;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Fills every registration field but country and sex; the details later read Male though sex
	 * was never set.
	 */
	private void register(String email) {
		click(R.id.register);
		Servers.type(activity, R.id.reg_view_name, "Ravi");
		Servers.type(activity, R.id.reg_view_email, email);
		Servers.type(activity, R.id.reg_view_password, "pw4");
		Servers.type(activity, R.id.reg_view_occupation, "Teacher");
		Servers.type(activity, R.id.reg_view_age, "41");
		click(R.id.reg_btn_register);
	}

	private void logIn(String email, String password) {
		Servers.type(activity, R.id.login_view_email, email);
		Servers.type(activity, R.id.login_view_pwd, password);
		click(R.id.login_btn_singin);
	}

	@Test
	public void registerActivateLogInAndSignOut() throws Exception {
		// Swapping user for a plus-tagged name also checks that + is escaped in the activation
		// link.
		String email = UserAuthenticationActivityTest.email().replace("user", "ravi+");
		// Counted first, so the mail this registration sends is the one at that index.
		int mails = Servers.backend.mails.size();
		register(email);
		Servers.toast(activity.getString(R.string.reg_success));
		assertTrue(Servers.shows(activity, R.id.layout_login));
		Servers.waitFor(() -> Servers.backend.mails.size() > mails);
		assertTrue(Servers.backend.mails.get(mails).contains("To: " + email));
		String mail = Servers.backend.mails.get(mails);
		assertTrue(mail.contains("Welcome Mr/Mrs : <b>Ravi"));
		// Cuts the link out of the HTML body, between href=' and '>Activate.
		String link = mail.substring(mail.indexOf("href='") + 6, mail.indexOf("'>Activate"));
		// + and @ must arrive percent-encoded, as %2B and %40.
		assertEquals("https://appserver.example/service/useractivate.php?email="
				+ email.replace("+", "%2B").replace("@", "%40") + "&activate=true", link);

		// A login before activation is refused with activate_fail.
		logIn(email, "pw4");
		Servers.toast(activity.getString(R.string.activate_fail));
		// Fetching the link activates the account on the backend, as a click in the mail would.
		HTTPPost.doGetData(link);
		logIn(email, "pw4");
		Servers.waitFor(() -> Servers.shows(activity, R.id.layout_user_details));
		assertEquals("Ravi", ((TextView) activity.findViewById(R.id.det_text_name)).getText().toString());
		assertEquals("Male", ((TextView) activity.findViewById(R.id.det_text_sex)).getText().toString());
		SessionManager session = new SessionManager(activity);
		assertTrue(session.isLoggedIn());
		assertTrue(Servers.backend.requests.containsAll(List.of("POST https://appserver.example/service/register.php",
				"POST https://appserver.example/service/login.php")));

		// A new SettingsActivity opens straight on the details panel, so the logged-in state
		// outlives the first instance.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_user_details).getVisibility());
		assertEquals(email, ((TextView) again.findViewById(R.id.det_text_email)).getText().toString());
		assertEquals("41", ((TextView) again.findViewById(R.id.det_text_age)).getText().toString());

		click(R.id.btn_signout);
		assertTrue(Servers.shows(activity, R.id.layout_signup));
		assertFalse(session.isLoggedIn());
	}

	@Test
	public void checksFailuresAndPanels() throws Exception {
		// The country box offers every entry of country_arrays.
		assertEquals(activity.getResources().getStringArray(R.array.country_arrays).length,
				((AutoCompleteTextView) activity.findViewById(R.id.auto_country)).getAdapter().getCount());
		// Validation goes field by field: an empty form complains about the name first, then, with
		// a name given, about the email.
		click(R.id.register);
		click(R.id.reg_btn_register);
		Servers.toast("Please enter Name");
		Servers.type(activity, R.id.reg_view_name, "Ravi");
		click(R.id.reg_btn_register);
		Servers.toast("Please enter Email");
		click(R.id.reg_btn_cancel);
		assertTrue(Servers.shows(activity, R.id.layout_signup));

		String email = UserAuthenticationActivityTest.email();
		// With an account for this email already set up, registering it again fails with reg_fail.
		UserAuthenticationActivityTest.account(email, "pw5");
		register(email);
		Servers.toast(activity.getString(R.string.reg_fail));
		// Offline, the same button reports no_network instead of registering.
		Servers.network(false);
		click(R.id.reg_btn_register);
		Servers.toast(activity.getString(R.string.no_network));
		Servers.network(true);

		click(R.id.signin);
		assertTrue(Servers.shows(activity, R.id.layout_login));
		click(R.id.login_btn_singin);
		Servers.toast("Please enter Email");
		logIn(email, "wrong");
		Servers.toast(activity.getString(R.string.login_fail));
		// The login panel's register button switches to the registration panel.
		click(R.id.login_btn_register);
		assertTrue(Servers.shows(activity, R.id.layout_register));
	}
}
