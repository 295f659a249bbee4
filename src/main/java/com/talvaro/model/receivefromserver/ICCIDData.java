/*
 * Holds one record keyed by iccid: phone number, credit, active flag, minute and data amounts as
 * ints, and activation and expiry dates kept as unparsed strings.
 */
package com.talvaro.model.receivefromserver;

public class ICCIDData {
	public String iccid;
	public String phoneNumber;
	public int credit;
	public String activationDate;
	public boolean isActive;
	public int minute;
	public int data;
	public String expiryDate;
	
	public ICCIDData (String iccid, String phoneNumber, int credit, String activationDate, boolean isActive, int minute, int data, String expiryDate) {
		this.iccid = iccid;
		this.phoneNumber = phoneNumber;
		this.credit = credit;
		this.activationDate = activationDate;
		this.isActive = isActive;
		this.minute = minute;
		this.data = data;
		this.expiryDate = expiryDate;
	}
}
