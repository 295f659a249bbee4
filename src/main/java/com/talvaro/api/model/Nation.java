package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> Nation.java<br />
 *
 */
public class Nation implements Serializable {

	/**
	 * Constructs a new Nation.java.
	 */
	public Nation() {
	}

	public String description;

	/**
	 * Both nationCode and countryCode are carried; this class does not relate them.
	 */
	public String nationCode;

	public String countryCode;
}
