package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> State.java<br />
 *
 */
public class State implements Serializable {

	/**
	 * Constructs a new State.java.
	 */
	public State() {
	}

	/**
	 * Both fields are Strings that stay null until assigned.
	 */
	public String stateCode;

	public String description;
}
