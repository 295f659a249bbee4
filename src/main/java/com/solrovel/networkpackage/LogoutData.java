/*
 * Logout payload with a user id, a device code and a device token, timestamped at construction.
 */
package com.solrovel.networkpackage;

public class LogoutData extends BaseData {
	int user_id;
	int device;
	String deviceToken;

	public LogoutData(int user_id, int device, String deviceToken) {
		super();
		this.user_id = user_id;
		this.device = device;
		this.deviceToken = deviceToken;
	}
}
