/*
 * Plain data holder for one saved item, listed by BookmarkListResponse.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> Bookmark.java<br />
 *
 */
public class Bookmark {

	/**
	 * Constructs a new Bookmark.java.
	 */
	public Bookmark() {
	}

	/* Properties */
	public int favouriteId;

	public String title;

	public String image;

	public String createdAt;

	public int catId;

	public String bookmarkType;

	public int oid;

	/**
	 * Held as an int alongside the string bookmarkType, and nothing here checks that the two
	 * agree.
	 */
	public int favouriteType;

	public boolean isSelectedForDeletion;
}
