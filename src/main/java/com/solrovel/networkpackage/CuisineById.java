/*
 * Payload holding a cuisine id as a string, timestamped by BaseData.
 */
package com.solrovel.networkpackage;

public class CuisineById extends BaseData {
	String cuisineId;

	public CuisineById(String cuisineId) {
		super();
		this.cuisineId = cuisineId;
	}
}
