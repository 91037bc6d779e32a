/*
 * Binds a list of News items to rows of news_list_row for a plain list view. Count, item and id
 * come straight from the backing list. getView fills the title, the published text and the image.
 * The list is kept by reference, so changes to it show once the list view is told to refresh.
 */
package com.solrenia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenia.R;
import com.solrenia.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows each news item as one row: its image, title and published text.
 */
public class NewsListAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<News> listData;

	public NewsListAdapter(Activity activity, ArrayList<News> listData) {
		this.activity = activity;
		this.listData = listData;
	}

	public int getCount() {
		return listData.size();
	}

	public News getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they do not stay tied to an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing row is inflated, with attachToRoot
		// false so the list view adds it itself.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.news_list_row, parent, false);
		}
		News news = getItem(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.news_time)).setText(news.getPublished());
		// Picasso loads the image in the background into the row's ImageView; a null or empty path
		// makes no request.
		if (news.getImagePath() != null && news.getImagePath().length() > 0) {
			Picasso.with(activity).load(news.getImagePath())
					.into((ImageView) convertView.findViewById(R.id.news_image));
		}
		return convertView;
	}
}
