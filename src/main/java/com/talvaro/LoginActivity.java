package com.talvaro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dravora.DialogHelper;
import com.dravora.LoadingView;
import com.solrovel.User;
import com.solrovel.networkpackage.LoginData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail sign-in of the oldest version: sends LoginData to the login API and, on success, keeps
 * the user in Settings as registration does and opens MainMenuActivity.
 */
public class LoginActivity extends SherlockBaseActivity implements NetworkResponseListener {
	private EditText txtEmail;
	private EditText txtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (quited)
			return;

		showAd = false;
		setContentView(R.layout.login_activity);
		Settings.setActionBar(getSupportActionBar(), getString(R.string.login_title), false, true, 0);
		txtEmail = (EditText) findViewById(R.id.login_email);
		txtPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = txtEmail.getText().toString().trim();
				String password = txtPassword.getText().toString();
				if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					DialogHelper.showDialog(LoginActivity.this, getString(R.string.login_fail), getString(R.string.error_email_format), getString(R.string.ok), true);
				} else if (password.equals("")) {
					DialogHelper.showDialog(LoginActivity.this, getString(R.string.login_fail), getString(R.string.error_password_empty), getString(R.string.ok), true);
				} else {
					LoadingView.showLoading(LoginActivity.this);
					NetworkSetting.sendRequest(new LoginData(email, password, null, null), NetworkSetting.loginURL, LoginActivity.this, LoginActivity.this);
				}
			}
		});
	}

	@Override
	public void response(String response) {
		LoadingView.hideLoading();
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (jsonObj.getBoolean("success")) {
				JSONObject user = jsonObj.getJSONObject("user");
				Settings.getInstance().user = new User(user.getInt("userId"), user.getString("name"),
						user.getString("email"), user.getString("icc_id"));
				Settings.logined = true;
				Settings.getInstance().saveSetting();

				Intent intent = new Intent(this, MainMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				NetworkSetting.errorHandle(this, jsonObj.optJSONObject("errorMessage"));
			}
		} catch (JSONException e) {
			NetworkSetting.errorHandle(this, null);
		}
	}

	@Override
	public void error(String error) {
		NetworkSetting.errorHandle(this, null);
	}
}
