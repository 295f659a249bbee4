/*
 * Payload holding a single user id plus BaseData's construction timestamps.
 */
package com.solrovel.networkpackage;

public class CheckUserTokenData extends BaseData {
	int user_id;

	public CheckUserTokenData(int userID) {
		super();
		user_id = userID;
	}
}
