/*
 * Base payload whose today and time fields are both set to the current time on construction.
 */
package com.solrovel.networkpackage;

import android.text.format.Time;

public class BaseData {
	Time today = new Time();
	Time time = new Time();

	public BaseData() {
		today.setToNow();
		time.setToNow();
	}
}
