package com.solrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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
		String result = HTTPPost.doGetData("http://backend.example/service/register.php?name=Asha&email=" + email
				+ "&password=" + password + "&age=30&occupation=Nurse&gender=Female&country=India");
		assertTrue(result, result.contains("\"status\":true"));
		return "http://backend.example/service/useractivate.php?email=" + email + "&activate=true";
	}

	static String email() {
		return "user" + System.nanoTime() + "@mail.example";
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private boolean shows(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void assertToast(String text) throws InterruptedException {
		Servers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void fillStepOne() {
		type(R.id.reg_view_name, "Asha");
		type(R.id.reg_view_age, "30");
		type(R.id.reg_view_sex, "Female");
		type(R.id.reg_view_occupation, "Nurse");
		type(R.id.reg_view_country, "India");
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
		click(R.id.login_btn_singin);
		assertToast("Please enter Email");
		type(R.id.login_view_email, "nobody@mail.example");
		click(R.id.login_btn_singin);
		assertToast("Please enter Password");
		type(R.id.login_view_pwd, "secret");
		click(R.id.login_btn_singin);
		assertToast("Wrong email or password");
		Servers.network(false);
		click(R.id.login_btn_singin);
		assertToast(activity.getString(R.string.no_network));
	}

	@Test
	public void loginOfAnActiveUserStoresTheSessionAndOpensMain() throws Exception {
		String email = email();
		String link = account(email, "pw1");
		type(R.id.login_view_email, email);
		type(R.id.login_view_pwd, "pw1");
		click(R.id.login_btn_singin);
		assertToast(activity.getString(R.string.activate_fail));
		SessionManager session = new SessionManager(activity);
		assertFalse(session.isLoggedIn());

		assertTrue(HTTPPost.doGetData(link).contains("\"status\":true"));
		click(R.id.login_btn_singin);
		Servers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(session.isLoggedIn());
		assertEquals("Asha", session.getUserInfo().getName());
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationChecksEachStep() throws Exception {
		click(R.id.login_btn_register);
		settle();
		assertTrue(shows(R.id.view_register1));
		click(R.id.reg1_btn_next);
		assertToast("Please enter Name");
		fillStepOne();
		type(R.id.reg_view_country, "");
		click(R.id.reg1_btn_next);
		assertToast("Please enter Country");
		type(R.id.reg_view_country, "India");
		click(R.id.reg1_btn_next);
		settle();
		assertTrue(shows(R.id.view_register2));

		click(R.id.reg2_btn_verification);
		assertToast("Please enter Email");
		type(R.id.reg_view_email, "asha@mail");
		click(R.id.reg2_btn_verification);
		assertToast("Please enter Valid Email");
		type(R.id.reg_view_email, "asha@mail.example");
		click(R.id.reg2_btn_verification);
		assertToast("Please enter Password");

		click(R.id.reg2_btn_back);
		settle();
		assertTrue(shows(R.id.view_register1));
		click(R.id.reg1_btn_cancel);
		settle();
		assertTrue(shows(R.id.view_login));
	}

	@Test
	public void registrationMailsTheActivationLinkThenShowsStepThree() throws Exception {
		String email = email();
		int mails = Servers.backend.mails.size();
		click(R.id.login_btn_register);
		settle();
		fillStepOne();
		click(R.id.reg1_btn_next);
		settle();
		type(R.id.reg_view_email, email);
		type(R.id.reg_view_pwd, "pw2");
		click(R.id.reg2_btn_verification);
		Servers.waitFor(() -> Servers.backend.mails.size() > mails && shows(R.id.view_register3));
		String mail = Servers.backend.mails.get(mails);
		assertTrue(mail.contains("To: " + email));
		assertTrue(mail.contains("Subject: New User Registered"));
		assertTrue(mail.contains("Welcome Mr/Mrs : <b>Asha</b>"));
		assertTrue(mail.contains("<a href='http://backend.example/service/useractivate.php?email=" + email + "&activate=true'>"));
		click(R.id.reg3_btn_login);
		settle();
		assertTrue(shows(R.id.view_login));

		click(R.id.login_btn_register);
		settle();
		click(R.id.reg1_btn_next);
		settle();
		click(R.id.reg2_btn_verification);
		assertToast("This email is registered already");
	}

	@Test
	public void forgottenPasswordIsMailedToAnActiveUser() throws Exception {
		click(R.id.login_btn_forgot);
		settle();
		assertTrue(shows(R.id.view_forget));
		click(R.id.forget_btn_send);
		assertToast("Please enter Email");
		type(R.id.forget_view_email, "nobody");
		click(R.id.forget_btn_send);
		assertToast("Please enter Valid Email");
		type(R.id.forget_view_email, "nobody@mail.example");
		click(R.id.forget_btn_send);
		assertToast("No account with this email");

		String email = email();
		String link = account(email, "pw3");
		type(R.id.forget_view_email, email);
		click(R.id.forget_btn_send);
		assertToast(activity.getString(R.string.activate_fail));
		HTTPPost.doGetData(link);
		int mails = Servers.backend.mails.size();
		click(R.id.forget_btn_send);
		Servers.waitFor(() -> Servers.backend.mails.size() > mails);
		assertTrue(Servers.backend.mails.get(mails).contains("Email :" + email + "\nPassword : pw3"));
	}
}
