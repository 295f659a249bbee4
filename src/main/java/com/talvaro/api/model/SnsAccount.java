package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> SnsAccount.java<br />
 *
 */
public class SnsAccount implements Serializable {

	/**
	 * Constructs a new SnsAccount.java.
	 */
	public SnsAccount() {
	}

	public String uid;

	/**
	 * snsTypeCode is free text; no allowed values are enforced here.
	 */
	public String snsTypeCode;

	public String username;
}
