/*
 * Payload carrying a single level value with BaseData's construction timestamps.
 */
package com.solrovel.networkpackage;

public class GetCatListData extends BaseData {
	int level;

	public GetCatListData(int level) {
		super();
		this.level = level;
	}
}
