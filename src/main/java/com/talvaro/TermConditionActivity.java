/*
 * Shows the static terms and conditions layout under a titled action bar, with the ad turned off,
 * unless the base activity's quited flag is set after its own onCreate.
 */
package com.talvaro;

import android.os.Bundle;

import com.zaltaro.Settings;

public class TermConditionActivity extends SherlockBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!quited) {

			showAd = false;
			setContentView(R.layout.terms_conditions_activity);
			Settings.setActionBar(this.getSupportActionBar(),
					this.getString(R.string.terms_and_conditions), false, true,
					0);
		}
	}
}
