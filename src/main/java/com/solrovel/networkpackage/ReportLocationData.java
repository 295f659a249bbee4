/*
 * Location report carrying a user id and coordinate strings; lang is captured once at construction
 * as the ordinal of the current Settings language.
 */
package com.solrovel.networkpackage;

import com.zaltaro.Settings;

public class ReportLocationData extends BaseData {
	int user_id;
	String longitude;
	String latitude;
	int lang;

	public ReportLocationData(int user_id, String longitude, String latitude) {
		super();
		this.user_id = user_id;
		this.longitude = longitude;
		this.latitude = latitude;
		this.lang = Settings.getInstance().currentLanguage.ordinal();
	}
}
