/*
 * Groups a list of categories with a list of virtual characters, both stored by reference as
 * passed and possibly null.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;

public class CategoryAPI {
	public ArrayList <Category> category;
	public ArrayList <VirtualCharacterList> virtualCharacterList;
	
	public CategoryAPI (ArrayList <Category> category, ArrayList <VirtualCharacterList> virtualCharacterList) {
		this.category = category;
		this.virtualCharacterList = virtualCharacterList;
	}

}
