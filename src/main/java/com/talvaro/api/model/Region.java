/*
 * Serializable holder of one region's id, name, image, flag and code, listed in AppConfig.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> Region.java<br />
 *
 */
public class Region implements Serializable {

	public int regionID;

	public String name;

	public String image;

	public boolean active;

	public String regionCode;
}
