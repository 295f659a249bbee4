/*
 * Holds one virtual character's id, icons, order, active flag and name. The constructor sets
 * iconFocused but not iconSelected, which stays null unless assigned later.
 */
package com.talvaro.model.receivefromserver;

public class VirtualCharacterList {
	public int virtualCharacterMasterId;
	public String icon;
	public String iconSelected;
	public String iconFocused;
	public int displayOrder;
	public boolean isActive;
	public String name;
	
	public VirtualCharacterList (int virtualCharacterMasterId, String icon, String iconFocused, int displayOrder, boolean isActive, String name) {
		this.virtualCharacterMasterId = virtualCharacterMasterId;
		this.icon = icon;
		this.iconFocused = iconFocused;
		this.displayOrder = displayOrder;
		this.isActive = isActive;
		this.name = name;
	}

}
