/*
 * Plain data holder for member details, returned by MemberResponse and MemberStatusResponse.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> Member.java<br />
 *
 */
public class Member {

	// Member

	public String mid;

	public String memberNumber;

	public String email;

	public String regStatus;

	public boolean emailUpdated;
}
