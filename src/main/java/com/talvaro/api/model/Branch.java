/*
 * Serializable holder for one branch, used alone by BranchResponse and in lists by the list, paged
 * and category responses.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> Branch.java<br />
 *
 */
public class Branch implements Serializable {

	public int branchId;

	public boolean favourited;

	public int favouriteId;

	public String name;

	public String image;

	public double latitude;

	public double longitude;

	public String address;

	public String html;

	public String phoneNumber;

	public int credit;

	public String openingHour;

	/**
	 * It is not derived from latitude and longitude here but held as set.
	 */
	public double distance;

	public String mapPin;

	public String shareImage;
}
