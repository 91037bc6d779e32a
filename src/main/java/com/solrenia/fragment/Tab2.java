/*
 * Shows a plain list of news rows from the tab_2 layout and works the way Tab1 does. onCreateView
 * builds the list and its NewsListAdapter around one ArrayList. On each start, if a connection is
 * reported, onStart refills that same list with three fixed rows built in code. Offline, it only
 * shows a message and keeps whatever rows were there.
 */
package com.solrenia.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.solrenia.R;
import com.solrenia.adapter.NewsListAdapter;
import com.solrenia.model.News;
import com.solrenia.util.ConnectionDetector;
import com.solrenia.util.Util;

import java.util.ArrayList;

public class Tab2 extends SherlockFragment {

	private ProgressDialog pDialog;
	
	private ListView listView;	
	private NewsListAdapter mAdapter;	
	/**
	 * Shared with the adapter. getNews changes it in place, so notifyDataSetChanged is enough for
	 * the view to redraw.
	 */
	private ArrayList<News> newsList;
	
	ConnectionDetector cd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_2, container, false);
		
		
		newsList = new ArrayList<News>();
		mAdapter = new NewsListAdapter(getActivity(), newsList);
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        
        cd = new ConnectionDetector(getActivity());
        
        return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Tabl OnStart Method");
		
		// Checked on every start, so each return to the fragment rebuilds the list when online.
		if (cd.isConnectingToInternet()) {
			 getNews();
		 }else{
			 Util.showMessage(getActivity(), "Network Error");
		 }
		
	}
	
	/**
	 * Fills the list with the three rows anew on each start and tells the adapter.
	 */
	private void getNews(){
		// Clearing first keeps repeated starts from stacking copies of the same three rows.
		newsList.clear();
		
		
		News news = new News();
		news.setTitle("Firstpost Land Bill stuck in the Parliament: PM Modi may have to rethink Jaitley as FM");
		news.setPublished("1 hour ago");
		news.setImagePath("http://s1.firstpost.in/wp-content/uploads/2015/07/Shri-Arun-Jaitley-_pti_011.jpg");
		newsList.add(news);
		
		News news1 = new News();
		news1.setTitle("Turkey Says Suicide Bombing Kills Dozens in Town Near Syria");
		news1.setPublished("2 hour ago");
		news1.setImagePath("http://static01.nyt.com/images/2015/07/21/world/21Turkey-web/21Turkey-web-master675.jpg");
		newsList.add(news1);
		
		News news2 = new News();
		news2.setTitle("Firstpost See realtime coverage AAP's war over jurisdiction: Strange case of Delhi - an elected govt with no ...");
		news2.setPublished("1 hour ago");
		news2.setImagePath("http://s3.firstpost.in/wp-content/uploads/2015/07/Kejriwal_Delhi_PTI1.gif");
		newsList.add(news2);
		mAdapter.notifyDataSetChanged();
	}

}
