/*
 * Serializable holder of one image record, listed by PrimaryImageListResponse.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> PrimaryImage.java<br />
 *
 */
public class PrimaryImage implements Serializable {

	/**
	 * Constructs a new PrimaryImage.java.
	 */
	public PrimaryImage() {
	}

	public String sid;

	public String image;

	/**
	 * A string here, while CardResponse.CardInfo holds fields of the same name as booleans.
	 */
	public String activated;

	public boolean primary;
}
