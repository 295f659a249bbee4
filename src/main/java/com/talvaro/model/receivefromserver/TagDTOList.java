/*
 * Holds a single tag with its order, id and name, copied from the constructor.
 */
package com.talvaro.model.receivefromserver;

public class TagDTOList {
	public int tagOrder;
	public int tagMasterId;
	public String name;
	
	public TagDTOList (int tagOrder, int tagMasterId, String name) {
		this.tagOrder = tagOrder;
		this.tagMasterId = tagMasterId;
		this.name = name;
	}
}
