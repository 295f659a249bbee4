/*
 * Pairs an area name with its integer id; both fields stay public and mutable.
 */
package com.talvaro.model.receivefromserver;

public class AreaDTO {
	public String name;
	public int areaMasterId;
	
	public AreaDTO (String name, int areaMasterId) {
		this.name = name;
		this.areaMasterId = areaMasterId;
	}

}
