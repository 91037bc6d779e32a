/*
 * Caches news items in a local SQLite table and returns them filtered by country and category.
 * addNews and addAllNews get the writable database themselves and close it when done. The read
 * queries use the shared db field, so open() or read() must be called before getAllNews or
 * getAllNewsByLimit. That call is needed again after any insert, because the inserts reassign and
 * close the field. The clear methods delete through their own local handle and leave the field
 * alone.
 */
package com.solrenia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrenia.model.News;

import java.util.ArrayList;

/**
 * All News DB operation through this Database Adapter
 * 
 * 
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version

	private static final int DATABASE_VERSION = 1;

	// Database Name

	private static final String DATABASE_NAME = "newsterminal";

	// News table name
	private static final String TABLE_RSS = "rss";

	// Columns for News table
	public static final String KEY_ID = "id";
	public static final String KEY_FEED_ID = "feed_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION="description";
	public static final String KEY_IMAGE_PATH="imagePath";
	public static final String KEY_TYPE="type";
	public static final String KEY_PUBLISHED="published";
	public static final String KEY_PUBLISHER="publisher";
	public static final String KEY_LINK="link";
	public static final String KEY_CATEGORY="category";
	public static final String KEY_COUNTRY="country";
	

	/**
	 * Used by the two query methods and by close(). open, read, addNews and addAllNews all
	 * reassign it.
	 */
	private SQLiteDatabase db;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		
		// feed_id and title are each UNIQUE, which lets the CONFLICT_REPLACE inserts overwrite a
		// repeated item. id is an INTEGER PRIMARY KEY that SQLite fills in, since no insert sets
		// it.
		String CREATE_RSS_TABLE = "CREATE TABLE " + TABLE_RSS + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_FEED_ID + " TEXT UNIQUE,"
				+ KEY_TITLE + " TEXT UNIQUE," + KEY_DESCRIPTION + " TEXT , "
				+ KEY_IMAGE_PATH + " TEXT , " + KEY_TYPE + " TEXT , " + KEY_PUBLISHED + " DATETIME , "
				+ KEY_PUBLISHER + " TEXT , " + KEY_LINK + " TEXT , " + KEY_CATEGORY + " TEXT , "+ KEY_COUNTRY + " TEXT )";
		
		
		db.execSQL(CREATE_RSS_TABLE);

	}

	/**
	 * Any version change throws away every cached row, because the table is dropped and rebuilt
	 * empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RSS);
		
		// Create tables again
		onCreate(db);
	}
	
	public DatabaseHandler open() throws SQLException {
		db = this.getWritableDatabase();
		return this;
	}
	
	public void read(){
		db = this.getReadableDatabase();
	}

	@Override
	public void close() {
		db.close();
	}
	/**
	 * With CONFLICT_REPLACE, SQLite deletes every row that shares this feed_id or this title
	 * before inserting. One new item can therefore replace two old rows, one matching its feed_id
	 * and another matching its title. Exceptions are only logged.
	 */
	public void addNews(News news) {
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_FEED_ID, news.getFeedUniqueId()); 
			values.put(KEY_TITLE, news.getTitle());
			values.put(KEY_DESCRIPTION, news.getDescription());
			values.put(KEY_IMAGE_PATH, news.getImagePath());
			values.put(KEY_TYPE, news.getType());
			values.put(KEY_PUBLISHED, news.getPublished());
			values.put(KEY_PUBLISHER, news.getPublisher());
			values.put(KEY_LINK, news.getLink());
			values.put(KEY_CATEGORY, news.getCategory());
			values.put(KEY_COUNTRY, news.getCountry());
			db.insertWithOnConflict(TABLE_RSS, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			db.close();
			Log.d("exe",e.getMessage());
		}
		db.close(); 
	}

	public void addAllNews(ArrayList<News> newsList) {
		
		try {
			db = this.getWritableDatabase();
			// One transaction wraps the whole loop so the list is written in a single commit.
			// setTransactionSuccessful is reached only if no insert throws.
			db.beginTransaction();
			for(News news:newsList){
			ContentValues values = new ContentValues();
			values.put(KEY_FEED_ID, news.getFeedUniqueId());
			values.put(KEY_TITLE, news.getTitle());
			values.put(KEY_DESCRIPTION, news.getDescription());
			values.put(KEY_IMAGE_PATH, news.getImagePath());
			values.put(KEY_TYPE, news.getType());
			values.put(KEY_PUBLISHED, news.getPublished());
			values.put(KEY_PUBLISHER, news.getPublisher());
			values.put(KEY_LINK, news.getLink());
			values.put(KEY_CATEGORY, news.getCategory());
			values.put(KEY_COUNTRY, news.getCountry());
	
			// Will try insert and if a unique key conflict occurs, will
			// replace.
			db.insertWithOnConflict(TABLE_RSS, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.close();
			Log.d("exe",e.getMessage());
		}
		db.close();
	
	}
	/**
	 * Returns one page of a country's rows in one category, sorted descending by the given column.
	 * SQLite reads "LIMIT start , limit" as offset, then count, so start 20 and limit 10 give rows
	 * 21 to 30.
	 */
	public Cursor getAllNewsByLimit(String country,int catID,String orderby,int start,int limit){
		// catID is an int, so concatenating it cannot change the SQL. country goes through a bind
		// argument, and String.valueOf turns a null country into the text "null".
		Cursor mCursor = db.query(TABLE_RSS, null, KEY_COUNTRY
				+ "=? and "+KEY_CATEGORY
				+ "=" + catID,
				new String[] { String.valueOf(country) }, null, null, orderby + " DESC LIMIT "+ start+" , "+ limit);
		// The cursor comes back already on its first row. With no matches, moveToFirst returns
		// false and that result is ignored, so callers should check getCount before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Uses the same filter and descending order as getAllNewsByLimit but returns every matching
	 * row.
	 */
	public Cursor getAllNews(String country,int catID,String orderby){
		Cursor mCursor = db.query(TABLE_RSS, null, KEY_COUNTRY
				+ "=? and "+KEY_CATEGORY
				+ "=" + catID,
				new String[] { String.valueOf(country) }, null, null, orderby + " DESC");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Deletes only the rows for one country and category, so other categories stay cached.
	 */
	public void clearNews(String country,int catID){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RSS,KEY_COUNTRY
				+ "=? and "+KEY_CATEGORY
				+ "=" + catID ,
				new String[] { String.valueOf(country) });
		db.close();
	}
	public void clearAllNews(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RSS,null,null);
		db.close();
	}
	/**
	 * Deletes every category for the given country.
	 */
	public void clearAllNewsByCountry(String country){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RSS,KEY_COUNTRY
				+ "=?",
				new String[] { String.valueOf(country) });
		db.close();
	}
	
}
