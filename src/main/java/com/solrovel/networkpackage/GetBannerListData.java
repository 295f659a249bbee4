/*
 * Payload carrying one order string with BaseData's construction timestamps.
 */
package com.solrovel.networkpackage;

public class GetBannerListData extends BaseData {
	String order;

	public GetBannerListData(String order) {
		super();
		this.order = order;
	}
}
