/*
 * Plain serializable holder of one advertisement's fields, with public mutable fields and no logic
 * or checks.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> Advertisement.java<br />
 *
 */
public class Advertisement implements Serializable {

	public int adid;

	public int aid;

	public String name;

	/**
	 * Nothing in this class sorts by this number or checks it for duplicates.
	 */
	public int orderNumber;

	public String link;

	public String image;

	public String video;

	public String region;

	public String regionCode;

	public int credit;

	public String bucket;
}
