/*
 * Holds a district name and id together with its list of AreaDTO entries, stored by reference as
 * passed.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;

public class DistrictDTO {
	public String name;
	public int districtMasterId;
	public ArrayList <AreaDTO> arealist;
	
	public DistrictDTO (String name, int districtMasterId, ArrayList <AreaDTO> arealist) {
		this.name = name;
		this.districtMasterId = districtMasterId;
		this.arealist = arealist;
	}

}
