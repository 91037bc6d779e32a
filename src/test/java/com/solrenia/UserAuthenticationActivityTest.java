package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrenia.util.HTTPPost;
import com.solrenia.util.SessionManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAuthenticationActivityTest {

	UserAuthenticationActivity activity;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		activity = Robolectric.buildActivity(UserAuthenticationActivity.class).setup().get();
		settle();
	}

	/** Registers an account at the backend as the app does, and returns its activation link. */
	static String account(String email, String password) {
		String result = HTTPPost.doPost("https://backend.example/service/register.php", "name=Asha&email=" + email
				+ "&password=" + password + "&age=30&occupation=Nurse&gender=Female&country=India");
		assertTrue(result, result.contains("\"status\":true"));
		return "https://backend.example/service/useractivate.php?email=" + email + "&activate=true";
	}

	static String email() {
		return "user" + System.nanoTime() + "@mail.example";
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private void fillStepOne() {
		Servers.type(activity, R.id.reg_view_name, "Asha");
		Servers.type(activity, R.id.reg_view_age, "30");
		Servers.type(activity, R.id.reg_view_sex, "Female");
		Servers.type(activity, R.id.reg_view_occupation, "Nurse");
		Servers.type(activity, R.id.reg_view_country, "India");
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
		click(R.id.login_btn_singin);
		Servers.toast("Please enter Email");
		Servers.type(activity, R.id.login_view_email, "nobody@mail.example");
		click(R.id.login_btn_singin);
		Servers.toast("Please enter Password");
		Servers.type(activity, R.id.login_view_pwd, "secret");
		click(R.id.login_btn_singin);
		Servers.toast("Wrong email or password");
		Servers.network(false);
		click(R.id.login_btn_singin);
		Servers.toast(activity.getString(R.string.no_network));
	}

	@Test
	public void loginOfAnActiveUserStoresTheSessionAndOpensMain() throws Exception {
		String email = email();
		String link = account(email, "pw1");
		Servers.type(activity, R.id.login_view_email, email);
		Servers.type(activity, R.id.login_view_pwd, "pw1");
		click(R.id.login_btn_singin);
		Servers.toast(activity.getString(R.string.activate_fail));
		SessionManager session = new SessionManager(activity);
		assertFalse(session.isLoggedIn());

		assertTrue(HTTPPost.doGetData(link).contains("\"status\":true"));
		click(R.id.login_btn_singin);
		Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(Servers.backend.requests.contains("POST https://backend.example/service/login.php"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(session.isLoggedIn());
		assertEquals("Asha", session.getUserInfo().getName());
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationChecksEachStep() throws Exception {
		click(R.id.login_btn_register);
		settle();
		assertTrue(Servers.shows(activity, R.id.view_register1));
		click(R.id.reg1_btn_next);
		Servers.toast("Please enter Name");
		fillStepOne();
		Servers.type(activity, R.id.reg_view_country, "");
		click(R.id.reg1_btn_next);
		Servers.toast("Please enter Country");
		Servers.type(activity, R.id.reg_view_country, "India");
		click(R.id.reg1_btn_next);
		settle();
		assertTrue(Servers.shows(activity, R.id.view_register2));

		click(R.id.reg2_btn_verification);
		Servers.toast("Please enter Email");
		Servers.type(activity, R.id.reg_view_email, "asha@mail");
		click(R.id.reg2_btn_verification);
		Servers.toast("Please enter Valid Email");
		Servers.type(activity, R.id.reg_view_email, "asha@mail.example");
		click(R.id.reg2_btn_verification);
		Servers.toast("Please enter Password");

		click(R.id.reg2_btn_back);
		settle();
		assertTrue(Servers.shows(activity, R.id.view_register1));
		click(R.id.reg1_btn_cancel);
		settle();
		assertTrue(Servers.shows(activity, R.id.view_login));
	}

	@Test
	public void registrationMailsTheActivationLinkThenShowsStepThree() throws Exception {
		String email = email().replace("user", "asha+");
		int mails = Servers.backend.mails.size();
		click(R.id.login_btn_register);
		settle();
		fillStepOne();
		click(R.id.reg1_btn_next);
		settle();
		Servers.type(activity, R.id.reg_view_email, email);
		Servers.type(activity, R.id.reg_view_pwd, "pw2");
		click(R.id.reg2_btn_verification);
		Servers.waitFor(() -> Servers.backend.mails.size() > mails && Servers.shows(activity, R.id.view_register3));
		String mail = Servers.backend.mails.get(mails);
		assertTrue(mail.contains("To: " + email));
		assertTrue(mail.contains("Subject: New User Registered"));
		assertTrue(mail.contains("Welcome Mr/Mrs : <b>Asha</b>"));
		assertTrue(mail.contains("<a href='https://backend.example/service/useractivate.php?email="
				+ email.replace("+", "%2B").replace("@", "%40") + "&activate=true'>"));
		// The password goes in the body of a POST over TLS, not in the address.
		assertTrue(Servers.backend.requests.contains("POST https://backend.example/service/register.php"));
		click(R.id.reg3_btn_login);
		settle();
		assertTrue(Servers.shows(activity, R.id.view_login));

		click(R.id.login_btn_register);
		settle();
		click(R.id.reg1_btn_next);
		settle();
		click(R.id.reg2_btn_verification);
		Servers.toast("This email is registered already");
	}

	@Test
	public void forgottenPasswordIsMailedToAnActiveUser() throws Exception {
		click(R.id.login_btn_forgot);
		settle();
		assertTrue(Servers.shows(activity, R.id.view_forget));
		click(R.id.forget_btn_send);
		Servers.toast("Please enter Email");
		Servers.type(activity, R.id.forget_view_email, "nobody");
		click(R.id.forget_btn_send);
		Servers.toast("Please enter Valid Email");
		Servers.type(activity, R.id.forget_view_email, "nobody@mail.example");
		click(R.id.forget_btn_send);
		Servers.toast("No account with this email");

		String email = email();
		String link = account(email, "pw3");
		Servers.type(activity, R.id.forget_view_email, email);
		click(R.id.forget_btn_send);
		Servers.toast(activity.getString(R.string.activate_fail));
		HTTPPost.doGetData(link);
		int mails = Servers.backend.mails.size();
		click(R.id.forget_btn_send);
		Servers.waitFor(() -> Servers.backend.mails.size() > mails);
		assertTrue(Servers.backend.mails.get(mails).contains("Email :" + email + "\nPassword : pw3"));
		assertTrue(Servers.backend.requests.contains("POST https://backend.example/service/forgot.php"));
	}
}
