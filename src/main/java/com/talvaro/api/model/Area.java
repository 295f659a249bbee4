/*
 * Plain holder of an int id and a name, listed inside District.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> Area.java<br />
 *
 */
public class Area {

	public int areaMasterId;

	public String name;
}
