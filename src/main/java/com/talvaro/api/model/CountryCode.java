package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> CountryCode.java<br />
 *
 */
public class CountryCode implements Serializable {

	/**
	 * Constructs a new CountryCode.java.
	 */
	public CountryCode() {
	}

	/**
	 * All three fields are Strings, null until assigned; no validation happens here.
	 */
	public String telCode;

	public String description;

	public String countryCode;
}
