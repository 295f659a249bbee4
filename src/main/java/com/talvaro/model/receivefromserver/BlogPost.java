/*
 * Holds one blog post as public fields, each copied unchanged from the matching constructor
 * argument, so the constructor's parameter order is the only contract callers must match.
 * Timestamps stay strings and are not parsed here. The numbered description and image slots are
 * separate fields rather than a list.
 */
package com.talvaro.model.receivefromserver;

public class BlogPost {
	public int blogPostId;
	public int bloggerId;
	public String phoneNumber;
	public int credit;
	public String publishAt;
	public String endAt;
	public String createdAt;
	public String title;
	/**
	 * Five fixed description slots; a post with fewer pieces of text keeps whatever the caller
	 * passed for the rest, which may be null.
	 */
	public String description1;
	public String description2;
	public String description3;
	public String description4;
	public String description5;
	public String address;
	public String video;
	public String image1;
	public String image2;
	public String image3;
	public String image4;
	public String image5;
	public boolean active;
	public int favouriteCount;
	public int favouriteId;
	public String bloggerName;
	public String bloggerIcon;
	
	/**
	 * Takes 25 arguments by position, many of them adjacent Strings, so swapping two of them still
	 * compiles; keep calls aligned with the field order above.
	 */
	public BlogPost (int blogPostId, int bloggerId, String phoneNumber, int credit, String publishAt, String endAt, String createdAt
			, String title, String description1, String description2, String description3, String description4, String description5, String address, String video, String image1, String image2, String image3, String image4, String image5
			, boolean active, int favouriteCount, int favouriteId, String bloggerName, String bloggerIcon) {
		this.blogPostId = blogPostId;
		this.bloggerId = bloggerId;
		this.phoneNumber = phoneNumber;
		this.credit = credit;
		this.publishAt = publishAt;
		this.endAt = endAt;
		this.createdAt = createdAt;
		this.title = title;
		this.description1 = description1;
		this.description2 = description2;
		this.description3 = description3;
		this.description4 = description4;
		this.description5 = description5;
		this.address = address;
		this.video = video;
		this.image1 = image1;
		this.image2 = image2;
		this.image3 = image3;
		this.image4 = image4;
		this.image5 = image5;
		this.active = active;
		this.favouriteCount = favouriteCount;
		this.favouriteId = favouriteId;
		this.bloggerName = bloggerName;
		this.bloggerIcon = bloggerIcon;
	}

}
