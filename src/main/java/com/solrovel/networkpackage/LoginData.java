/*
 * Login payload holding email, password, accountId and outhType strings, timestamped at
 * construction by BaseData.
 */
package com.solrovel.networkpackage;

public class LoginData extends BaseData {
	String email;
	String password;
	String accountId;
	String outhType;

	public LoginData(String email, String password, String accountId, String outhType) {
		super();
		this.email = email;
		this.password = password;
		this.accountId = accountId;
		this.outhType = outhType;
	}
}
