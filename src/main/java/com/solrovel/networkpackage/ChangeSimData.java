/*
 * Payload carrying a user id and an icc_id string, plus BaseData's construction timestamps.
 */
package com.solrovel.networkpackage;

public class ChangeSimData extends BaseData {
	int user_id;
	String icc_id;

	public ChangeSimData(int user_id, String iccID) {
		super();
		this.user_id = user_id;
		this.icc_id = iccID;
	}
}
