/*
 * Pages in rows through a handshake with an EndlessListener. onScroll sets isLoading and calls
 * loadData once when the last row comes into view. The owner must then end that state with setData
 * when rows arrive, or stop paging for good with removeFooter. removeFooter and removeFooterOnly
 * act on the footer that setLoadingView added, so setLoadingView comes first.
 */
package com.solrenia.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pages in more rows: when the user reaches its end and nothing is
 * loading, it shows its loading footer and asks its listener to load more data.
 */
public class CustomExpandbleView extends ExpandableListView implements AbsListView.OnScrollListener {

	private View footer;
	private EndlessListener listener;
	/**
	 * True from the loadData call until setData; while it is true, onScroll asks for nothing.
	 */
	private boolean isLoading;
	// Set once the feed has no more pages.
	private boolean isEnd;

	public CustomExpandbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own scroll listener, so setting another scroll listener on it later
		// would stop the paging.
		setOnScrollListener(this);
	}

	public void setLoadingView(int layout) {
		// Inflated with no parent, so the footer takes the list's default layout params.
		footer = LayoutInflater.from(getContext()).inflate(layout, null);
		addFooterView(footer);
	}

	public void setListener(EndlessListener listener) {
		this.listener = listener;
	}

	/**
	 * New rows are in: the list is refreshed and the loading state ends.
	 */
	public void setData() {
		((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
		// Clearing this lets the next scroll to the end ask for another page.
		isLoading = false;
	}

	/**
	 * No more pages: the footer goes and the end of the list asks for nothing more.
	 */
	public void removeFooter() {
		removeFooterView(footer);
		// Nothing here clears isEnd, so once it is set this view asks for no more pages.
		isEnd = true;
	}

	/**
	 * Only the footer goes, for instance when offline; the loading state stays until new rows.
	 */
	public void removeFooterOnly() {
		// isLoading stays true, so onScroll asks for nothing until setData runs.
		removeFooterView(footer);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 10 rows plus the footer make totalItemCount 11; with firstVisibleItem 5 and 6
		// visible, 5 + 6 = 11 ≥ 11 and a page is asked for. totalItemCount > 0 keeps an empty
		// list, where 0 + 0 ≥ 0, from asking.
		if (listener != null && !isLoading && !isEnd && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before loadData, so a scroll event raised while the page loads cannot ask for it
			// twice.
			isLoading = true;
			listener.loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The owner implements this; loadData is called from onScroll on the main thread.
	 */
	public interface EndlessListener {
		void loadData();
	}
}
