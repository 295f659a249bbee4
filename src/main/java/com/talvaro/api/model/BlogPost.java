/*
 * Plain data holder for one blog post, returned alone by BlogPostResponse and in lists by the list
 * and search responses, with public and unchecked fields.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> BlogPost.java<br />
 *
 */
public class BlogPost {

	public int blogPostId;

	public boolean active;

	public int bloggerId;

	public String bloggerName;

	public String phoneNumber;

	public String title;

	public String html;

	public String video;

	public String image1;

	public String image2;

	public String image3;

	public String image4;

	public String image5;

	public String description1;

	public String description2;

	public String description3;

	public String address;

	public int credit;

	public String virtualCharacterIcon;

	public int virtualCharacterID;

	/**
	 * Times are kept as strings, so nothing here parses or compares them.
	 */
	public String publishAt;

	public String endAt;

	public String createdAt;

	public String bloggerIcon;

	public boolean favourited;

	public int favouriteId;
}
