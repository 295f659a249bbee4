/*
 * Pairs one advertisement with an ICCIDData record held in simCardDTO, both kept by reference.
 */
package com.talvaro.model.receivefromserver;

public class DataUsageInfo {
	public BranchAdvertisement sponsorAdv;
	public ICCIDData simCardDTO;

	public DataUsageInfo (BranchAdvertisement sponsorAdv, ICCIDData simCardDTO) {
		this.sponsorAdv = sponsorAdv;
		this.simCardDTO = simCardDTO;
	}
}
