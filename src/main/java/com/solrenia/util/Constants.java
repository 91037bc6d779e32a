/*
 * Holds shared constants: a demo service URL, a broadcast action with extra keys for country and
 * capital, the country names offered for selection, and integer keys 1 to 9 naming news
 * categories.
 */
package com.solrenia.util;

public class Constants {
	public static final String SERVER_URL = "http://demo-server.example/p/intent_service_demo";
	public static final String	BROADCAST_ACTION = "in.wptrafficanalyzer.intentservicedemo.BROADCAST";
	public static final String	EXTRA_COUNTRY = "country";
	public static final String EXTRA_CAPITAL = "capital";
	/**
	 * These names match the strings that SessionManager.getCountryCode turns into two-letter
	 * codes.
	 */
	public static final String[] list = {"India","Canada","U.K","Australia","South Africa","Singapore"};
	
	public static final int KEY_TOPSTORIES = 1;
	public static final int KEY_NATION = 2;
	public static final int KEY_WORLD = 3;
	public static final int KEY_BUSINESS = 4;
	public static final int KEY_SPORTS = 5;
	public static final int KEY_ENTERTAINMENT = 6;
	public static final int KEY_TECHNOLOGY = 7;
	public static final int KEY_SCIENCE = 8;
	public static final int KEY_HEALTH = 9;
	
}
