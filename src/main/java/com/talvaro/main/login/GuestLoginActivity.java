/*
 * Shows a menu for a guest user with two buttons. Each button logs an analytics click carrying the
 * user profile, data plan, language and region code, then opens either the email registration
 * screen or the login screen. Each resume logs a screen view under "Guest Login Menu".
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

public class GuestLoginActivity extends CustomActionBarActivity implements TextSupplier{

	Button createAccountButton;
	Button loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// When in-memory state was not kept, the app is restarted and no views are bound.
		if (!isMemoryPreserved()) {
			restartApplication();
			return;
		}
		setContentView(R.layout.guest_login_activity);
		
		createAccountButton = (Button) findViewById(R.id.guest_create_account);
		loginButton = (Button) findViewById(R.id.guest_login);
		
		// The title is the login label and the create-account label joined by "/".
		setActionBarTitle(getResources().getString(R.string.guest_login)+"/"
				+getResources().getString(R.string.guest_createAccount));
		
		createAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance(GuestLoginActivity.this)
				.newEvent()
				.setAction("Click")
				.setCategory("Member")
				.setLabel("btn_registration")
				.setUserProfile(getUserProfile())
				.setAppStatus(getAppState().getDataPlan())
				.setLanguage(getLanguage())
				.setDeviceId(getRegionStore().getRegionCode())
				.send();
				
				Intent toRegisterEmail = new Intent(GuestLoginActivity.this,RegisterEmailActivity.class);
				// Started without a result, so this menu stays on the back stack below the
				// registration screen.
				GuestLoginActivity.this.startActivity(toRegisterEmail);
				
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance(GuestLoginActivity.this)
				.newEvent()
				.setAction("Click")
				.setCategory("Member")
				.setLabel("btn_login")
				.setUserProfile(getUserProfile())
				.setAppStatus(getAppState().getDataPlan())
				.setLanguage(getLanguage())
				.setDeviceId(getRegionStore().getRegionCode())
				.send();
				
				Intent toLogin = new Intent(GuestLoginActivity.this,LoginActivity.class);
				GuestLoginActivity.this.startActivity(toLogin);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Keeps the default behaviour, so back closes this menu.
		super.onBackPressed();
	}

	@Override
	public void onResume() {

		AnalyticsTracker.getInstance(this)
			.newScreen(this)
			.setSection("Guest Login Menu")
			.send();	
		super.onResume();
	}
	@Override
	public String getText() {
		// This screen supplies no text, so TextSupplier callers receive null.
		return null;
	}

}
