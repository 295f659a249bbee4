/*
 * Base activity that starts the Flurry agent on create and opens and closes its session in onStart
 * and onStop; subclasses that override these must call super.
 */
package com.talvaro.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

public class LogActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.init(this, GlobalSettings.flurryID);
	}
	
	@Override
    protected void onStart() {
     super.onStart();
     FlurryAgent.onStartSession(this, GlobalSettings.flurryID);
    }
	
	 @Override
	 protected void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	 }

}
