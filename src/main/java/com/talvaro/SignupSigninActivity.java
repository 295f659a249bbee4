/*
 * Entry screen with registration and sign-in choices; onCreate records this class's name in
 * ActivityManager, and each action launches its own activity.
 */
package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltaro.ActivityManager;

public class SignupSigninActivity extends SherlockBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(quited)
			return;
		
		showAd = false;
		setContentView(R.layout.signup_signin_activity);
		
		
		ActivityManager  activityManager = ActivityManager.getInstance();
		activityManager.setSignupSigninActivityName(this.getClass().getName());
		
	}
	/**
	 * Takes a View, so the layout can bind it as an onClick handler.
	 */
	public void registrationAction(View view) {
		
		Intent intent = new Intent(this, RegMethodActivity.class);
		startActivity(intent);
	}
	public void signInAction(View view) {
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
