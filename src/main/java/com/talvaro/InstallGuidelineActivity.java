/*
 * Shows the install guideline layout under an action bar titled from a string resource, after
 * clearing the static showAd flag on SherlockBaseActivity, and closes itself when the action bar
 * home item is pressed.
 */
package com.talvaro;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zaltaro.Settings;

public class InstallGuidelineActivity extends SherlockFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SherlockBaseActivity.showAd = false;
		setContentView(R.layout.install_guideline_activity);
		
		Settings.setActionBar(getSupportActionBar(), getString(R.string.instruction_text3), false, true, 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // The home item ends this activity and returns to whichever screen started it; every other
        // item goes to the base class.
        case android.R.id.home:
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
