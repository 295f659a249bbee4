/*
 * Serializable holder for one virtual character, listed in MainMenu, that nests its own
 * BloggerInfo and BloggerTag lists.
 */
package com.talvaro.api.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>Filename:</b> VirtualCharacter.java<br />
 *
 */
public class VirtualCharacter implements Serializable {

	public int virtualCharacterMasterId;

	public String name;

	public String description;

	public String icon;

	public String iconFocused;

	public String backgroundColor;

	public String textColor;

	public boolean isActive;

	public String shareLink1;

	public String shareLink2;

	public int displayOrder;

	/**
	 * No initializer creates this list, so it is null until set.
	 */
	public ArrayList<BloggerInfo> bloggerInfoDTO;

	public ArrayList<BloggerTag> bloggerTagDTO;
}
