/*
 * Plain holder of an int id, a name and its list of Area entries.
 */
package com.talvaro.api.model;

import java.util.ArrayList;

/**
 * <b>Filename:</b> District.java<br />
 *
 */
public class District {

	public int districtMasterId;

	public String name;

	public ArrayList<Area> areaDTOList;
}
