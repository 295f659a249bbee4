/*
 * Describes one blogger character with display order, icon, counts and an active flag, each field
 * copied straight from the constructor's nine arguments in the same order.
 */
package com.talvaro.model.receivefromserver;

public class BloggerCharacter {
	public int virtualCharacterMasterId;
	public int displayOrder;
	public String icon;
	public String name;
	public String description;
	public boolean active;
	public int favouriteCount;
	public int blogPostCount;
	public String title;

	/**
	 * favouriteCount and blogPostCount are stored as given; nothing here keeps them in step with
	 * actual favourites or posts.
	 */
	public BloggerCharacter (int virtualCharacterMasterId, int displayOrder, String icon, String name, String description, boolean active, int favouriteCount, int blogPostCount, String title) {
		this.virtualCharacterMasterId = virtualCharacterMasterId;
		this.displayOrder = displayOrder;
		this.icon = icon;
		this.name = name;
		this.description = description;
		this.active = active;
		this.favouriteCount = favouriteCount;
		this.blogPostCount = blogPostCount;
		this.title = title;
	}
}
