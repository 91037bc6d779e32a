/*
 * Binds a list of News items to an expandable list in which each item is one group with exactly
 * one child. The group header shows the title, the publisher, an expand/collapse arrow and an
 * optional image loaded with Picasso. The child shows the HTML description plus share and
 * full-story controls. Both row kinds are recycled through holder objects kept in the view tag.
 * Clicks forward the bound News to the fragment cast to NewsFragment, so the fragment passed in
 * must be one.
 */
package com.solrenia.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrenia.R;
import com.solrenia.fragment.NewsFragment;
import com.solrenia.model.News;
import com.solrenia.util.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	public SessionManager session;

	private Activity activity;

	private SherlockFragment fragment;

	/**
	 * Kept by reference, not copied, so the group count and every row read the caller's list as it
	 * stands when each view is built.
	 */
	private List<News> listData;

	public ExpandableListAdapter(Activity activity, List<News> listData, SherlockFragment fragment) {
		this.activity = activity;
		this.listData = listData;
		this.fragment = fragment;
		session = new SessionManager(activity);
	}

	/**
	 * Each group has a single child, so the child is the group's own News and childPosition is
	 * ignored.
	 */
	public News getChild(int groupPosition, int childPosition) {
		return listData.get(groupPosition);

	}

	/**
	 * Always 0 in practice, because getChildrenCount returns 1 for every group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;

	}

	public View getChildView(int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		final News news = getChild(groupPosition, childPosition);
		LayoutInflater inflater = activity.getLayoutInflater();
		ContentViewHolder viewHolder;

		// Layouts are inflated and looked up only when no recycled row is offered; the holder
		// stored as the tag lets later binds skip findViewById.
		if (convertView == null) {

			viewHolder = new ContentViewHolder();
			convertView = inflater.inflate(R.layout.news_view_content,
					null);
			viewHolder.view_news_description = (TextView) convertView
					.findViewById(R.id.news_description);

			viewHolder.news_share = (ImageView) convertView.findViewById(R.id.news_share);

			viewHolder.news_fullstory = (TextView) convertView.findViewById(R.id.news_fullstory);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContentViewHolder) convertView.getTag();

		}

		viewHolder.view_news_description.setText(Html.fromHtml(news.getDescription()));
		// Listeners are reset on every bind so that a recycled row acts on the final news captured
		// for its current position, not on the item it showed before.
		viewHolder.news_fullstory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewsFragment) fragment).showFullStory(news);
			}
		});

		viewHolder.news_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewsFragment) fragment).shareContent(news);
			}
		});

		return convertView;

	}

	/**
	 * One child per group, which is why getChild ignores childPosition.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;

	}

	public News getGroup(int groupPosition) {

		return listData.get(groupPosition);

	}

	public int getGroupCount() {
		return listData.size();

	}

	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		News news = getGroup(groupPosition);
		LayoutInflater inflater = activity.getLayoutInflater();
		HeaderViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.news_view_header,
					null);
			viewHolder.view_news_image = (ImageView) convertView
					.findViewById(R.id.news_image);
			viewHolder.view_news_title = (TextView) convertView
					.findViewById(R.id.news_title);
			viewHolder.view_news_publisher = (TextView) convertView
					.findViewById(R.id.news_publisher);
			viewHolder.view_news_date_time = (TextView) convertView
					.findViewById(R.id.news_time);
			viewHolder.view_news_time_zone = (TextView) convertView
					.findViewById(R.id.time_zone);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();

		}

		viewHolder.view_news_title.setText(news.getTitle());

		// The date/time view is blanked and used only as an arrow, up when expanded and down when
		// collapsed; both branches set it because a recycled header may carry the other state.
		if (isExpanded) {
			viewHolder.view_news_date_time.setText("");
			viewHolder.view_news_date_time.setBackgroundResource(R.mipmap.arrow_up);
		} else {
			viewHolder.view_news_date_time.setText("");
			viewHolder.view_news_date_time.setBackgroundResource(R.mipmap.arrow_down);

		}

		viewHolder.view_news_publisher.setText(news.getPublished());

		// An image is loaded only when the path is non-null and non-empty; otherwise the row's
		// image, and any load still pending for it, is cleared.
		if (news.getImagePath() != null
				&& news.getImagePath().length() > 0) {
			Picasso.with(activity).load(news.getImagePath())
					.into(viewHolder.view_news_image);
		} else {
			// A recycled header may still have a load pending from its previous item; cancelling
			// it keeps that image from landing in this row.
			Picasso.with(activity).cancelRequest(viewHolder.view_news_image);
			viewHolder.view_news_image.setImageDrawable(null);
		}

		return convertView;

	}

	/**
	 * Ids are plain positions, which shift when the list changes, so they cannot be declared
	 * stable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Child view general purpose data holder.
	 *
	 */
	public static class ContentViewHolder {

		public TextView view_news_description;

		public ImageView news_share;

		public TextView news_fullstory;

	}

	/**
	 * Parent view general purpose data holder.
	 *
	 */
	public static class HeaderViewHolder {

		public ImageView view_news_image;

		public TextView view_news_title, view_news_publisher, view_news_date_time, view_news_time_zone;

	}

	/**
	 * Returning true lets taps on the child row be delivered as child clicks.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
