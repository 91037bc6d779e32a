/*
 * Opens the story URL passed in the news_url extra inside this activity's WebView.
 */
package com.solrenia;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Shows the full story: the page at the "news_url" extra.
 */
public class DetailsActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold a WebView with the id webview, or the cast and calls below fail.
		setContentView(R.layout.activity_details);

		WebView webview = (WebView) findViewById(R.id.webview);
		// Links inside the story open here, not in another browser.
		webview.setWebViewClient(new WebViewClient());
		// The page loads on every onCreate, so recreating the activity loads the story again from
		// the start.
		webview.loadUrl(getIntent().getStringExtra("news_url"));
	}
}
