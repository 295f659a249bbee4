/*
 * Plain holder of one button's int id and four strings, arranged in MainMenu's nested lists.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> MenuButton.java<br />
 *
 */
public class MenuButton {

	public int buttonId;

	public String name;
	
	public String icon;
		
	public String url;
		
	public String btnType;
}
