package com.talvaro;

import android.os.Bundle;

import com.zaltaro.Settings;

/**
 * Privacy policy page, beside TermConditionActivity.
 */
public class PrivacyActivity extends SherlockBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!quited) {

			showAd = false;
			setContentView(R.layout.privacy_activity);
			Settings.setActionBar(this.getSupportActionBar(),
					this.getString(R.string.privacy_policy), false, true,
					0);
		}
	}
}
