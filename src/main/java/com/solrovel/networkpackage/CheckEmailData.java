/*
 * Payload wrapping one email string alongside the timestamps set by BaseData.
 */
package com.solrovel.networkpackage;

public class CheckEmailData extends BaseData {
	String email;

	public CheckEmailData(String email) {
		super();
		this.email = email;
	}
}
