/*
 * Payload linking a user id and a device code to a device token, timestamped by BaseData.
 */
package com.solrovel.networkpackage;

public class SendDeviceTokenForPushData extends BaseData {
	int user_id;
	int device;
	String deviceToken;

	public SendDeviceTokenForPushData(int user_id, int device, String deviceToken) {
		super();
		this.user_id = user_id;
		this.device = device;
		this.deviceToken = deviceToken;
	}
}
