/*
 * Holds one category with its icons, tag list and a selection flag that the constructor always
 * starts at false.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;

public class Category {
	/**
	 * Kept as a String, unlike the int display orders elsewhere, so any ordering by it compares
	 * text, where "10" comes before "9".
	 */
	public String displayOrder;
	public String icon;
	public String iconSelected;
	public int categoryMasterId;
	public String name;
	public ArrayList <TagDTOList> tagDTOList;
	public boolean selected;
	
	public Category (String displayOrder, String icon, String iconSelected, int categoryMasterId, String name, ArrayList <TagDTOList> tagDTOList) {
		this.displayOrder = displayOrder;
		this.icon = icon;
		this.iconSelected = iconSelected;
		this.categoryMasterId = categoryMasterId;
		this.name = name;
		this.tagDTOList = tagDTOList;
		this.selected = false;
	}
}
