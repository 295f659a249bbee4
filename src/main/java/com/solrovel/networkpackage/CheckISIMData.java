/*
 * Payload holding one icc_id string with BaseData's construction timestamps.
 */
package com.solrovel.networkpackage;

public class CheckISIMData extends BaseData {
	String icc_id;

	public CheckISIMData(String iccID) {
		super();
		icc_id = iccID;
	}
}
