/*
 * Gathers app-wide values and small helpers: service endpoints and a broadcast action with its
 * message extra. The helpers broadcast a message, copy a stream, record a user id, show a toast
 * and re-encode a string. None of them keeps state; the only mutable value is the public
 * socket_timeout field.
 */
package com.solrenia.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Util class containing method and variable used all over project
 * 
 * 
 */
public class Util {
	// GCM sender id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String DISPLAY_MESSAGE_ACTION = "com.newsterminal.util.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	// Log Key
	public static final String TAG = "NewsTerminal";

	public static final int NEWS_TERMINAL = 1;
	public static final int PUBLIC_NEWS = 2;

	public static final String NEWS_BASE_URL = "http://api-host.example/service/news.php";
	public static final String NEWS_ALL_URL = "http://api-host.example/service/allnews.php";
	public static final String REGISTER_URL = "https://api-host.example/service/register.php";
	public static final String LOGIN_URL = "https://api-host.example/service/login.php";
	public static final String ACTIVATION_URL = "https://api-host.example/service/useractivate.php";
	public static final String FORGET_URL = "https://api-host.example/service/forgot.php";


	/**
	 * Broadcasts a message to the registered display receivers
	 */
	public static void displayMessage(Context context, String message) {
		// Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under the EXTRA_MESSAGE
		// key.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Socket timeout value
	 */
	public static int socket_timeout = 5000;

	/**
	 * Define a method to copy data from input to output stream
	 */
	public static void CopyStream(InputStream is, OutputStream os){
		// Each pass copies at most 1024 bytes and writes exactly the count read, so a 2500-byte
		// input takes writes of 1024, 1024 and 452. Neither stream is closed here.
		final int buffer_size = 1024;
		try{
			byte[] bytes = new byte[buffer_size];
			for(;;){
			  int count=is.read(bytes, 0, buffer_size);
			  if(count==-1)
				  break;
			  os.write(bytes, 0, count);
			}
		}
		catch(IOException ex){
			// The IOException is wrapped so callers need not declare it. The copy stops at the
			// failure, and bytes written before it stay in the output.
			throw new UncheckedIOException(ex);
		}
	}

	public static void storeUser(Context context, int user_id) {
		// Writes to the default preferences file, not the "Newsterminal" file SessionManager uses,
		// so neither sees the other's keys.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isGCMReg", true);
		editor.putInt("user_id", user_id);
		editor.commit();
	}

	public static void showMessage(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Encodes the string to UTF-8 bytes, then decodes them with the platform default charset. A
	 * null input, or any failure, returns "".
	 */
	public static String convertString(String utf8EncodedString) {
		String normal="";
		if (utf8EncodedString != null) {
			try {
				byte[] b = utf8EncodedString.getBytes("UTF-8");
				normal = new String(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return normal;
	}

}
