/*
 * Collects display settings as public fields: three theme strings, tip images split by language,
 * promotion and panel strings, a search keyword, the district list and the update info. Each value
 * is copied from the constructor in order, and most are plain Strings, so flags and choices are
 * neither checked nor converted here.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;

public class Configuration {
	public String menu_theme;
	public String category_theme;
	public String detail_theme;
	/**
	 * A String, not a boolean, so callers must compare its text to decide whether the button
	 * applies.
	 */
	public String has_floating_button;
	public String tip_image_en;
	public String tip_image_zhtw;
	public String tip_image_zhcn;
	public String latest_promotion_message;
	public String profile_panel_1;
	public String profile_panel_2;
	public String profile_panel_3;
	public String hot_searching_keyword;
	public ArrayList <DistrictDTO> districtArray;
	public AppUpdate appUpdate;

	public Configuration (String menu_theme, String category_theme, String detail_theme, String has_floating_button, String tip_image_en, String tip_image_zhtw, String tip_image_zhcn
							, String latest_promotion_message, String profile_panel_1, String profile_panel_2, String profile_panel_3, String hot_searching_keyword
							, ArrayList <DistrictDTO> districtArray, AppUpdate appUpdate) {
		this.menu_theme = menu_theme;
		this.category_theme = category_theme;
		this.detail_theme = detail_theme;
		this.has_floating_button = has_floating_button;
		this.tip_image_en = tip_image_en;
		this.tip_image_zhtw = tip_image_zhtw;
		this.tip_image_zhcn = tip_image_zhcn;
		this.latest_promotion_message = latest_promotion_message;
		this.profile_panel_1 = profile_panel_1;
		this.profile_panel_2 = profile_panel_2;
		this.profile_panel_3 = profile_panel_3;
		this.hot_searching_keyword = hot_searching_keyword;
		this.districtArray = districtArray;
		this.appUpdate = appUpdate;
	}
}
