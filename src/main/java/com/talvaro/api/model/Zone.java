package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> Zone.java<br />
 *
 */
public class Zone implements Serializable {

	/**
	 * Constructs a new Zone.java.
	 */
	public Zone() {
	}

	/**
	 * nzid is an int defaulting to 0; nzCode stays null until assigned.
	 */
	public int nzid;

	public String nzCode;

	public String zoneName;
}
