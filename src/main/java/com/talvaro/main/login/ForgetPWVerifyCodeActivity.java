/*
 * Takes the email verification code during password recovery, sends it to the server with the
 * user's stored email, and opens the next screen that the reply selects. On creation it either
 * forwards straight to the new-password screen or records status 40303 in the user manager. The
 * confirm button checks the field, logs an analytics click and calls verifyCode. Its callback
 * shows progress, then routes by verification result and regStatus. Result codes 111 and 110 from
 * the child screen are handed to this screen's caller, and the cancel button and a 210 error also
 * finish with 111 after resetting the user manager.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.BaseActivity;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberVerificationResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.home.MainActivity;

public class ForgetPWVerifyCodeActivity extends CustomActionBarActivity implements TextSupplier {

	private TextView emailView;
	private EditText verifyCodeInput;
	private Button confirmButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When in-memory state was not kept, the app is restarted and the rest of setup is
		// skipped, so no views are bound.
		if (!isMemoryPreserved()) {
			restartApplication();
			return;
		}
		
		// 40304: code already verified, go straight to the new password screen
		if(getUserManager().getStatusCode() == 40304) {
			Intent forgetPW = new Intent(this, ForgetPWPasswordActivity.class);
			startActivityForResult(forgetPW, 10034);
		} else {
			// Any status other than 40304 is replaced with 40303. The layout below is set up in
			// both cases, so in the 40304 case this screen sits beneath the new-password screen.
			getUserManager().setStatus(40303);
		}
		
		setContentView(R.layout.forgetpw_verify_code_activity);
		emailView = (TextView) findViewById(R.id.forgetpw_verify_code_email);

		verifyCodeInput = (EditText) findViewById(R.id.forgetpw_verify_code_vcode);
		confirmButton = (Button) findViewById(R.id.forgetpw_verify_code_confirm);
		cancelButton = (Button) findViewById(R.id.forgetpw_verify_code_cancel);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// navigateBack only checks that the code field is non-empty. The analytics event
				// and the request are sent only when it returns true.
				if (navigateBack()) {
					AnalyticsTracker.getInstance(ForgetPWVerifyCodeActivity.this)
							.newEvent()
							.setAction("Click")
							.setCategory("Member")
							.setLabel("btn_next")
							.setDeviceId(getRegionStore().getRegionCode())
							.setUserProfile(getUserProfile())
							.setAppStatus(getAppState().getDataPlan())
							.setLanguage(getLanguage())
							.send();
					// The email sent is read back from emailView, which onCreate filled from the
					// user manager.
					verifyCode(emailView.getText().toString(), verifyCodeInput.getText().toString());
				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance(ForgetPWVerifyCodeActivity.this)
						.newEvent()
						.setAction("Click")
						.setCategory("Member")
						.setLabel("btn_cancel")
						.setDeviceId(getRegionStore().getRegionCode())
						.setUserProfile(getUserProfile())
						.setAppStatus(getAppState().getDataPlan())
						.setLanguage(getLanguage())
						.send();
				hideKeyboard();
				// Clearing the user manager before returning 111 means a reopened recovery flow
				// does not start from the old status.
				getUserManager().reset();
				setResult(111);
				finish();
			}

		});

		emailView.setText(getUserManager().getEmail());

	}

	/**
	 * Returns false and shows a short toast when the code field has no characters. Any other text,
	 * including spaces only, passes.
	 */
	private boolean navigateBack() {
		if (verifyCodeInput.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.register_vcode_empty), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void verifyCode(String email, String vCode) {
		// Progress is shown in onStart and dismissed first in both onSuccess and onError, so every
		// outcome clears it.
		ApiClient.confirmEmailVerification(this, email, getLanguage(), vCode, new NetworkHelper.ResponseCallback() {

			@Override
			public void onSuccess(BaseResponse response, String rawResponse) {
				dismissProgress();
				MemberVerificationResponse verifyResponse = (MemberVerificationResponse) response;
				if (verifyResponse.result != null && verifyResponse.result.verificationPassed) {
					// A null regStatus opens the new-password screen for a result, so its 111 or
					// 110 reaches onActivityResult. The listed statuses start screens without a
					// result, and an unlisted status starts nothing.
					if (verifyResponse.result.regStatus == null)  {
						Intent forgetPW = new Intent(ForgetPWVerifyCodeActivity.this, ForgetPWPasswordActivity.class);
						startActivityForResult(forgetPW, 10034);
					} else if (verifyResponse.result.regStatus.equals("CR")) {
						MainActivity.start(ForgetPWVerifyCodeActivity.this, true, null);
					} else if (verifyResponse.result.regStatus.equals("FF")) {
						Intent i = new Intent(ForgetPWVerifyCodeActivity.this, RegisterMemberActivity.class);
						startActivity(i);
					}else if (verifyResponse.result.regStatus.equals("BS")) {
						Intent i = new Intent(ForgetPWVerifyCodeActivity.this, BundleSocialActivity.class);
						startActivity(i);
					}else if (verifyResponse.result.regStatus.equals("EP")) {
						Intent i = new Intent(ForgetPWVerifyCodeActivity.this, ForgetPWPasswordActivity.class);
						startActivity(i);
					}
				} else {
					// A failed check or an absent result shows the server message, or the generic
					// error string when that message is null or empty.
					if (verifyResponse.responseMessage != null && verifyResponse.responseMessage.length() > 0) {
						Toast.makeText(ForgetPWVerifyCodeActivity.this, verifyResponse.responseMessage, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ForgetPWVerifyCodeActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(String error, int errorCode) {
				dismissProgress();
				// Only code 210 shows a dialog, and confirming it resets and finishes with 111
				// like the cancel button. Other codes only show a toast.
				if (errorCode == 210) {
					String message = error == null || error.length() == 0 ? getString(R.string.error) : error;
					ForgetPWVerifyCodeActivity.this.showDialog(null, message, new BaseActivity.ConfirmCallback() {

						@Override
						public void onConfirm() {
							getUserManager().reset();
							setResult(111);
							finish();
						}

						@Override
						public void onCancel() {}

					}, false);

				} else {
					if (error != null && error.length() > 0) {
						Toast.makeText(ForgetPWVerifyCodeActivity.this, error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ForgetPWVerifyCodeActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {
				showProgress();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// nothing
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		 logEvent("onActivityResult " + resultCode);
		// 111 and 110 are passed on unchanged and close the screen. Any other result leaves it
		// open for another attempt.
		if (resultCode == 111) {
			setResult(resultCode);
			finish();
		} else if (resultCode == 110) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onResume() {
		AnalyticsTracker.getInstance(this)
		.newScreen(this)
		.setSection("Forgot Password")
		.setPage("Email Verify")
		.send();
		super.onResume();
	}

	@Override
	public String getText() {
		return "Email Verify";
	}
}
