/*
 * A plain mutable record of one news item, with a getter and a setter for each field except id,
 * which can only be set. Text fields stay null until set, and type starts at 0.
 */
package com.solrenia.model;

/**
 * One news item, as the feeds send it and the rss table stores it.
 */
public class News {
	/**
	 * Only set: nothing in this class reads it back.
	 */
	private int id;
	private String title;
	private String description;
	/**
	 * Null or empty means the item has no image; NewsListAdapter then loads none.
	 */
	private String imagePath;
	private int type;
	/**
	 * Kept as text, and NewsListAdapter shows it as it is.
	 */
	private String published;
	private String publisher;
	private String link;
	private String category;
	private String country;
	private String feedUniqueId;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFeedUniqueId() {
		return feedUniqueId;
	}

	public void setFeedUniqueId(String feedUniqueId) {
		this.feedUniqueId = feedUniqueId;
	}
}
