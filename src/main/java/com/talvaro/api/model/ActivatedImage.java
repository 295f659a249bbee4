package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> ActivatedImage.java<br />
 *
 */
public class ActivatedImage implements Serializable {

	/**
	 * Constructs a new ActivatedImage.java.
	 */
	public ActivatedImage() {
	}

	public String sid;

	public String image;

	/**
	 * isActivated is a String here, unlike CardInfo.activated, which is a boolean.
	 */
	public String isActivated;
}
