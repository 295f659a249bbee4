/*
 * Holds one entry with icon, pop-up image, URL and display order, each copied from the
 * constructor's five arguments.
 */
package com.talvaro.model.receivefromserver;

public class FourSquare {
	public int fourSquareId;
	public String icon;
	public String popUpImage;
	public String url;
	public int displayOrder;
	
	public FourSquare (int fourSquareId, String icon, String popUpImage, String url, int displayOrder) {
		this.fourSquareId = fourSquareId;
		this.icon = icon;
		this.popUpImage = popUpImage;
		this.url = url;
		this.displayOrder = displayOrder;
	}
}
