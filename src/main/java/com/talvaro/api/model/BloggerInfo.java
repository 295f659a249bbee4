/*
 * Serializable holder for a blogger's profile and counts, listed in VirtualCharacter and returned
 * by BloggerResponse.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> BloggerInfo.java<br />
 *
 */
public class BloggerInfo implements Serializable {

	public boolean active;

	public int bloggerID;

	public int displayOrder;

	public String name;

	public String title;

	public String description;

	public String icon;

	public String bloggerBackground;

	public String bloggerIcon;

	public int virtualCharacterMasterId;

	/**
	 * Counts are plain ints, and nothing here keeps them in step with any list.
	 */
	public int blogPostCount;

	public int favouriteCount;
}
