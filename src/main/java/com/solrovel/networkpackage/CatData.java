/*
 * Plain holder pairing a category id with a level, without BaseData timestamps.
 */
package com.solrovel.networkpackage;

public class CatData {
	int cat_id;
	int level;

	CatData(int cat_id, int level) {
		this.cat_id = cat_id;
		this.level = level;
	}
}
