package com.talvaro.api.model;

import java.util.ArrayList;

/**
 * <b>Filename:</b> MainMenu.java<br />
 *
 */
public class MainMenu {

	/**
	 * Constructs a new MainMenu.java.
	 */
	public MainMenu() {
	}

	public ArrayList<VirtualCharacter> virtualCharacterDTO;

	/**
	 * A list of MenuButton lists; outer and inner lists may be null.
	 */
	public ArrayList<ArrayList<MenuButton>> mainMenuButtonList;
}
