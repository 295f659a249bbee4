/*
 * Plain holder that repeats every field of Member and adds result flags, returned by
 * MemberVerificationResponse, without extending Member.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> MemberVerification.java<br>
 *
 */
public class MemberVerification {

	// Member Verification

	public String mid;

	public String memberNumber;

	public String email;

	public String regStatus;

	public boolean verificationPassed;

	public boolean emailUpdated;

	public boolean vcodeGenerated;

	public boolean pwd_changed;
}
