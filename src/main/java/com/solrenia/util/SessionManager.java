/*
 * Stores login state, first-run flags, the chosen country and the signed-in user's details in one
 * private SharedPreferences file. The constructor creates one editor that every setter reuses, and
 * each setter commits synchronously before it returns. setUser saves user details as a raw JSON
 * string, and getUserInfo parses it into a User on every call. setSelectedCountry stores a country
 * name, which getCountryCode turns into a two-letter code on demand.
 */
package com.solrenia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrenia.model.User;

import org.json.JSONObject;

public class SessionManager {
	// LogCat tag
	private static String TAG = SessionManager.class.getSimpleName();

	// Shared Preferences
	SharedPreferences pref;
	/**
	 * Every setter shares this editor. Each commits immediately, so no change is left pending
	 * between calls.
	 */
	SharedPreferences.Editor editor;
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "Newsterminal";
	
	// All Shared Preferences Keys
	private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
	private static final String KEY_IS_FIRST = "isFirstTime";
	private static final String KEY_IS_FIRST_LOADING = "isFirstTimeLoading";
	private static final String KEY_SELECTED_COUNTRY_ZONE = "coutry_zone";
	private static final String KEY_USER_DETAILS = "user_details";
	private static final String RECOMENDED = "recomended";
	public static final String KEY_SELECTED_COUNTRY = "selected_country";

	// User Name
	public static final String KEY_NAME = "name";

	public static final String KEY_USER_ID = "id";

	public static final String KEY_COUNTRY = "country";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_OCCUPATION = "occupation";
	public static final String KEY_AGE = "age";
	public static final String KEY_COUNTRY_CODE = "country_code";

	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Set the login session
	 * 
	 * @param isLoggedIn
	 */
	public void setLogin(boolean isLoggedIn) {
		editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
		editor.commit();
		Log.d(TAG, "User login session modified!");
	}

	/**
	 * Check the user is Loggedn In
	 * 
	 * @return true if user loggedin otherwise false
	 */
	public boolean isLoggedIn() {
		return pref.getBoolean(KEY_IS_LOGGEDIN, false);
	}

	/**
	 * Set the News Loading
	 * 
	 * @param isFirstLoading
	 */
	public void setFirstLoading(boolean isFirstLoading) {
		editor.putBoolean(KEY_IS_FIRST_LOADING, isFirstLoading);
		editor.commit();
	}

	/**
	 * Check whether the news is being loaded for the first time
	 * 
	 * @return true if news not loaded yet
	 */
	public boolean isFirstLoading() {
		// Defaults to true, so a fresh install reports news as not yet loaded until
		// setFirstLoading(false) is committed.
		return pref.getBoolean(KEY_IS_FIRST_LOADING, true);
	}

	/**
	 * Set the App opened first time
	 * 
	 * @param isFirst
	 */
	public void setFirst(boolean isFirst) {
		editor.putBoolean(KEY_IS_FIRST, isFirst);
		editor.commit();
	}

	/**
	 * Check the App opened first time
	 * 
	 * @return true if the App is opened first time
	 */
	public boolean isFirst() {
		// Defaults to true until setFirst(false) has been committed.
		return pref.getBoolean(KEY_IS_FIRST, true);
	}

	public void setSelectedCountryZone(String country) {
		editor.putString(KEY_SELECTED_COUNTRY_ZONE, country);
		editor.commit();
	}

	public String getSelectedCountryZone() {
		// Returns an empty string when nothing has been stored.
		return pref.getString(KEY_SELECTED_COUNTRY_ZONE, "");
	}
	
	public void setSelectedCountry(String country) {
		editor.putString(KEY_SELECTED_COUNTRY, country);
		editor.commit();
	}

	public String getSelectedCountry() {
		// Returns "No" when nothing has been stored; getCountryCode maps that to "in".
		return pref.getString(KEY_SELECTED_COUNTRY, "No");
	}

	/**
	 * Maps the stored country name to a code and falls back to "in" for any name it does not know.
	 * If nothing is stored, "No" matches nothing and gives "in"; "South Africa" gives "sa".
	 * "Australia" and "AU" both give "au", and "U.S" gives "us" even though it is not in
	 * Constants.list.
	 */
	public String getCountryCode() {
		String country = getSelectedCountry();
		String code = "in";
		// An empty stored name skips every comparison and keeps "in".
		if (country.length() > 0) {
			if (country.equals("India"))
				code = "in";
			else if (country.equals("U.S"))
				code = "us";
			else if (country.equals("U.K"))
				code = "uk";
			else if (country.equals("Australia"))
				code = "au";
			else if (country.equals("Canada"))
				code = "ca";
			else if (country.equals("AU"))
				code = "au";
			else if (country.equals("South Africa"))
				code = "sa";
			else if (country.equals("Singapore"))
				code = "sg";	
		}
		return code;
	}

	public void setUser(String user_details) {
		editor.putString(KEY_USER_DETAILS, user_details);
		editor.commit();
	}

	/**
	 * Rebuilds a User from the JSON saved by setUser. A key missing from the JSON leaves that
	 * field as a new User has it, and a JSON null becomes "" (or 0 for id). Any exception is
	 * swallowed, so malformed input returns whatever was filled in before the failure.
	 */
	public User getUserInfo() {
		User user=new User();
		try {
			String userinfo=pref.getString(KEY_USER_DETAILS, "");
			// A value that was never set comes back as "", so nothing is parsed and the freshly
			// constructed User is returned.
			if (userinfo != null && userinfo.length() > 0) {
				JSONObject obj=new JSONObject(userinfo);
				if(obj.has(KEY_NAME)){
					if(obj.isNull(KEY_NAME))
						user.setName("");
					else{
						user.setName(obj.getString(KEY_NAME));
					}
				}
				if(obj.has(KEY_EMAIL)){
					if(obj.isNull(KEY_EMAIL))
						user.setEmail("");
					else{
						user.setEmail(obj.getString(KEY_EMAIL));
					}
				}
				if(obj.has(KEY_AGE)){
					if(obj.isNull(KEY_AGE))
						user.setAge("");
					else{
						user.setAge(obj.getString(KEY_AGE));
					}
				}
				if(obj.has(KEY_OCCUPATION)){
					if(obj.isNull(KEY_OCCUPATION))
						user.setOccupation("");
					else{
						user.setOccupation(obj.getString(KEY_OCCUPATION));
					}
				}
				if(obj.has(KEY_GENDER)){
					if(obj.isNull(KEY_GENDER))
						user.setGender("");
					else{
						user.setGender(obj.getString(KEY_GENDER));
					}
				}
				if(obj.has(KEY_USER_ID)){
					if(obj.isNull(KEY_USER_ID))
						user.setId(0);
					else{
						// getInt throws if id is not numeric, and the catch below then returns the
						// User with the fields already filled.
						user.setId(obj.getInt(KEY_USER_ID));
					}
				}
			}
		} catch (Exception e) {

		}
		return user;
	}

	public void setRecomended(boolean isRecomended) {
		editor.putBoolean(RECOMENDED, isRecomended);
		editor.commit();
	}

	public boolean isRecomended() {
		return pref.getBoolean(RECOMENDED, false);
	}
}
