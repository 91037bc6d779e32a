package com.solrenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.solrenia.Servers;
import com.solrenia.model.News;
import com.solrenia.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void httpPostReadsAndReportsItsErrors() throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/placeholder.png")),
				HTTPPost.doGet("http://appserver.example/images/1.png"));
		assertEquals(0, HTTPPost.getCode());
		assertTrue(HTTPPost.doGetData("http://appserver.example/uk/allnews.php?limit=1").startsWith("{\"news\":[{"));
		assertNull(HTTPPost.doGet("http://appserver.example/missing"));
		assertEquals(2, HTTPPost.getCode());
		assertEquals("Bad Request", HTTPPost.getError());
		assertNull(HTTPPost.doGetData("no url"));
		assertEquals(1, HTTPPost.getCode());
		assertEquals("Network Error", HTTPPost.getError());

		assertTrue(HTTPPost.doPost("http://backend.example/service/forgot.php", "email=nobody%40mail.example")
				.contains("No account with this email"));
		assertNull(HTTPPost.doPost("http://backend.example/service/missing.php", ""));
		assertEquals(3, HTTPPost.getCode());

		String direct = "http://127.0.0.1:" + Servers.backend.httpPort() + "/service/login.php";
		assertEquals("{\"status\":false,\"msg\":\"Wrong email or password\"}", HTTPPost.postData(direct, "email=a&password=b"));
		assertNull(HTTPPost.postData("http://127.0.0.1:1/service/login.php", ""));
		assertFalse(HTTPPost.getError().isEmpty());

		// doPost sends its text as UTF-8: the password registered through it logs in as typed.
		String email = "jose" + System.nanoTime() + "@mail.example";
		HTTPPost.doPost("https://backend.example/service/register.php", "name=José&email=" + email
				+ "&password=pässword&age=30&occupation=Cook&gender=Male");
		assertTrue(HTTPPost.postData(direct, "email=" + email + "&password=pässword").contains("\"status\":true"));
	}

	private static News news(String id, String country, int category, String published) {
		News news = new News();
		news.setFeedUniqueId(id);
		news.setTitle("Title " + id);
		news.setCountry(country);
		news.setCategory(String.valueOf(category));
		news.setPublished(published);
		return news;
	}

	private static int count(DatabaseHandler db, String country, int category) {
		db.open();
		Cursor cursor = db.getAllNewsByLimit(country, category, "published", 0, 10);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void databaseStoresReplacesQueriesAndClears() {
		DatabaseHandler db = new DatabaseHandler(app);
		db.addNews(news("a", "in", 1, "2026-12-01 10:00:00"));
		News replaced = news("a", "in", 1, "2026-12-01 10:00:00");
		replaced.setTitle("Replaced");
		db.addNews(replaced);
		List<News> list = new ArrayList<>();
		list.add(news("b", "in", 1, "2026-12-02 10:00:00"));
		list.add(news("c", "uk", 1, "2026-12-03 10:00:00"));
		list.add(news("d", "in", 2, "2026-12-04 10:00:00"));
		db.addAllNews(new ArrayList<>(list));

		db.open();
		Cursor page = db.getAllNewsByLimit("in", 1, "published", 0, 1);
		assertEquals(1, page.getCount());
		assertEquals("Title b", page.getString(page.getColumnIndex(DatabaseHandler.KEY_TITLE)));
		page = db.getAllNewsByLimit("in", 1, "published", 1, 5);
		assertEquals("Replaced", page.getString(page.getColumnIndex(DatabaseHandler.KEY_TITLE)));
		assertEquals(2, db.getAllNews("in", 1, "published").getCount());
		db.close();

		db.clearNews("in", 1);
		assertEquals(0, count(db, "in", 1));
		assertEquals(1, count(db, "uk", 1));
		db.clearAllNewsByCountry("uk");
		assertEquals(0, count(db, "uk", 1));
		assertEquals(1, count(db, "in", 2));
		db.clearAllNews();
		assertEquals(0, count(db, "in", 2));
	}

	@Test
	public void sessionMapsEditionsAndReadsTheStoredUser() {
		SessionManager session = new SessionManager(app);
		assertEquals("No", session.getSelectedCountry());
		assertTrue(session.isFirst());
		assertTrue(session.isFirstLoading());
		assertEquals("in", session.getCountryCode());
		String[][] codes = { { "India", "in" }, { "U.S", "us" }, { "U.K", "uk" }, { "Australia", "au" }, { "AU", "au" },
				{ "Canada", "ca" }, { "South Africa", "sa" }, { "Singapore", "sg" }, { "Mars", "in" } };
		for (String[] code : codes) {
			session.setSelectedCountry(code[0]);
			assertEquals(code[0], code[1], session.getCountryCode());
		}

		session.setUser("{\"name\":\"Ravi\",\"email\":null,\"age\":\"41\",\"gender\":\"Male\",\"id\":7}");
		User user = session.getUserInfo();
		assertEquals("Ravi", user.getName());
		assertEquals("", user.getEmail());
		assertEquals("41", user.getAge());
		assertNull(user.getOccupation());
		session.setUser("not json");
		assertNull(session.getUserInfo().getName());
	}

	@Test
	public void utilBroadcastsStoresCopiesAndShows() {
		Util.displayMessage(app, "hello");
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Util.DISPLAY_MESSAGE_ACTION, broadcast.getAction());
		assertEquals("hello", broadcast.getStringExtra(Util.EXTRA_MESSAGE));

		Util.storeUser(app, 42);
		assertEquals(42, PreferenceManager.getDefaultSharedPreferences(app).getInt("user_id", 0));

		byte[] data = new byte[3000];
		data[2999] = 9;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.CopyStream(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
		InputStream dropped = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection dropped");
			}
		};
		assertThrows(UncheckedIOException.class,
				() -> Util.CopyStream(new SequenceInputStream(new ByteArrayInputStream(data), dropped), out));

		Util.showMessage(app, "shown");
		assertEquals("shown", ShadowToast.getTextOfLatestToast());
		assertEquals("", Util.convertString(null));
		assertEquals("Café", Util.convertString("Café"));
	}
}
