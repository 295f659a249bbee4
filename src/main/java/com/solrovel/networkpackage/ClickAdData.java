/*
 * Payload pairing a user id with an advertisement id, timestamped at construction.
 */
package com.solrovel.networkpackage;

public class ClickAdData extends BaseData {
	int user_id;
	int advertisement_id;

	public ClickAdData(int userID, int adID) {
		super();
		user_id = userID;
		advertisement_id = adID;
	}
}
