/*
 * Gives ArrayAdapter the editions in Constants.list, one row of the view_country_row layout for
 * each entry.
 */
package com.solrenia;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrenia.util.Constants;

/**
 * Lists the editions of Constants.list in their order, so a row's position indexes that list.
 */
public class CountryAdapter extends ArrayAdapter<String> {

	public CountryAdapter(Context context) {
		// ArrayAdapter puts each string into the row layout's root as a TextView, so
		// view_country_row must be a single TextView.
		super(context, R.layout.view_country_row, Constants.list);
	}
}
