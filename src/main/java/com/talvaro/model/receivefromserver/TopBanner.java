/*
 * Four public String fields and no constructor, so all start null.
 */
package com.talvaro.model.receivefromserver;

public class TopBanner {
	public String advertisement_id;
	public String banner;
	public String image;
	public String link;
}
