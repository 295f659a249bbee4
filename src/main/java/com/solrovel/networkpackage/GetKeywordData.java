/*
 * Payload holding one category id, passed in as root_id, with timestamps.
 */
package com.solrovel.networkpackage;

public class GetKeywordData extends BaseData {
	int cat_id;

	public GetKeywordData(int root_id) {
		super();
		cat_id = root_id;
	}

}
