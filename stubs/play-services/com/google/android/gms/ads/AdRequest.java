/*
 * Stand-in for Google Play services' AdRequest (com.google.android.gms.ads): built and handed to
 * the AdView stand-in, which loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
