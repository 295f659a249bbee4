/*
 * Registration payload filled in stages: the constructor stores icc_id, setRegistrationPageData
 * adds credentials and outhType, and setCreateAccountData adds profile fields. getID reads
 * outhType, so setRegistrationPageData must run before it.
 */
package com.solrovel.networkpackage;

public class RegistrationData extends BaseData {
	private String email;
	String password;

	String name;
	String gender;
	int age_id;
	int region_id;
	int education_id;
	int income_id;
	int budget_id;
	public String phone_number;
	public String icc_id;
	private String outhType;
	private String accountId;

	public RegistrationData(String iccID) {
		super();
		this.icc_id = iccID;
	}

	public void setRegistrationPageData(String email, String password, String authID, String outhType) {
		this.email = email;
		this.password = password;
		this.accountId = authID;
		this.outhType = outhType;
	}

	public void setCreateAccountData(String name, String gender, int age_id, int region_id, int education_id,
			int income_id, int budget_id, String phoneNumber) {
		this.name = name;
		this.gender = gender;
		this.age_id = age_id;
		this.region_id = region_id;
		this.education_id = education_id;
		this.income_id = income_id;
		this.budget_id = budget_id;
		this.phone_number = phoneNumber;
	}

	public String getID() {
		// An outhType of "0" or "1" returns accountId; any other value gives "0", and a null
		// outhType throws.
		if (outhType.equals("0") || outhType.equals("1")) return accountId;
		else return "0";
	}
	public String getEmail() { return email; }
}
