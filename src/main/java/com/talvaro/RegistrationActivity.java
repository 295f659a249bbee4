/*
 * Collects sign-up input, either from the email and password fields or from a Weibo OAuth login,
 * and passes it to AccountInfoRegActivity. On the email path the fields are checked in a fixed
 * order. goCreateAccountPage then stores email, password and Weibo id in fields and calls
 * checkEmail. CheckEmailListener reads those same fields when the server reply arrives and starts
 * the next screen on success. The Weibo path fetches the display name into sinaName and calls
 * goCreateAccountPage with an empty email, which skips the server check. The pd field holds
 * whichever progress dialog is showing, so each callback can close it.
 */
package com.talvaro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.solrovel.networkpackage.CheckEmailData;
import com.zaltaro.TalvaRoApplication;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends SherlockBaseActivity {
	private EditText txtEmail;
	private EditText txtPassword;
	private EditText txtConfirmPassword;

	private ProgressDialog pd;
	/**
	 * Weibo display name filled from the users/show reply; on the email path it stays unset, so
	 * the extra sent to the next screen is null.
	 */
	private String sinaName;
	/**
	 * Overwritten by goCreateAccountPage with the Weibo uid, or with "" for email sign-up.
	 */
	private String sina_id = "";
	/**
	 * The email and pw fields keep the submitted values for CheckEmailListener, which runs after
	 * the network round trip and has no other access to them.
	 */
	private String email;
	private String pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view lookups run only when the base class's quited flag is false; otherwise
		// the EditText fields stay null.
		if (!quited) {
			showAd = false;
			setContentView(R.layout.registration_activity);
			Settings.setActionBar(getSupportActionBar(),
					getString(R.string.signup_signin_text2), false, true,
					R.drawable.header_logo_isim);

			txtEmail = (EditText) findViewById(R.id.txtEmail);
			txtPassword = (EditText) findViewById(R.id.txtPassword);
			txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);

			// Android draws password inputs in a monospace face by default; resetting to DEFAULT
			// makes them match the email field.
			txtPassword.setTypeface(Typeface.DEFAULT);
			txtConfirmPassword.setTypeface(Typeface.DEFAULT);
		}
	}

	/**
	 * Click handler that only shows the password-too-short message and reads no field.
	 */
	public void warningMsg(View v) {
		popErrorMsg(getString(R.string.error_data_fail),
				getString(R.string.error_password_too_short), true);
	}

	public static boolean isEmailValid(String email) {
		CharSequence inputStr = email;
		return Patterns.EMAIL_ADDRESS.matcher(inputStr).matches();
	}

	public void createAccountAction(View v) {
		String email = txtEmail.getText().toString();
		String password = txtPassword.getText().toString();
		String confirmPassword = txtConfirmPassword.getText().toString();

		// True when at least one of the three fields has text; all three empty falls to the final
		// else and shows the all-empty message.
		if (((txtEmail.getText() != null && !txtEmail.getText().toString()
				.equals("")) || (txtPassword.getText() != null && !txtPassword
				.getText().toString().equals("")))
				|| (txtConfirmPassword.getText() != null && !txtConfirmPassword
						.getText().toString().equals(""))) {
			if (txtEmail == null || txtEmail.getText() == null
					|| txtEmail.getText().toString().equals("")) {
				popErrorMsg(getString(R.string.error_data_fail),
						getString(R.string.error_all_empty), true);
			} else {
				if (isEmailValid(email)) {

					if (txtPassword == null || txtPassword.getText() == null
							|| txtPassword.getText().toString().equals("")) {
						popErrorMsg(getString(R.string.error_data_fail),
								getString(R.string.error_password_empty), true);
					} else {
						if (password.length() < 6) {
							popErrorMsg(getString(R.string.error_data_fail),
									getString(R.string.error_password_too_short),
									true);
							return;
						} else {

							if (txtConfirmPassword == null
									|| txtConfirmPassword.getText() == null
									|| txtConfirmPassword.getText().toString()
											.equals("")) {
								popErrorMsg(
										getString(R.string.error_data_fail),
										getString(R.string.error_confirm_password_empty),
										true);
							} else {
								if (!password.equals(confirmPassword)) {
									popErrorMsg(
											getString(R.string.error_data_fail),
											getString(R.string.error_password_not_equal),
											true);
								} else {
									goCreateAccountPage(email, password, "");
								}
							}
						}

					}
				} else {
					popErrorMsg(getString(R.string.error_data_fail),
							getString(R.string.error_email_format), true);
				}
			}

		} else {
			popErrorMsg(getString(R.string.error_data_fail),
					getString(R.string.error_all_empty), true);
		}
	}

	/**
	 * Starts Weibo OAuth with the listed permission scopes and the default redirect page; the
	 * token arrives in onComplete.
	 */
	public void weiboLoginAction(View v) {

		WeiboAuth mWeiboAuth;
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		mWeiboAuth.anthorize(new WeiboAuthListener() {

			@Override
			@SuppressLint("NewApi")
			public void onComplete(final Bundle values) {
				final Oauth2AccessToken mAccessToken = Oauth2AccessToken
						.parseAccessToken(values);
				// A valid token leads to a users/show request for that uid. An invalid one only
				// logs the "code" value from the bundle and shows nothing to the user.
				if (mAccessToken.isSessionValid()) {
					pd = ProgressDialog.show(RegistrationActivity.this,
							getString(R.string.loading),
							getString(R.string.loading));

					String userId = mAccessToken.getUid();
					String token = mAccessToken.getToken();
					String url = "https://api.weibo.com/2/users/show.json?uid="
							+ userId + "&access_token=" + token;

					// Sent through the shared client held by TalvaRoApplication; the progress
					// dialog shown above is closed in both onSuccess and onFailure.
					TalvaRoApplication.client.get(url,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String response = new String(
											responseBody);

									if (pd != null) {

										pd.dismiss();
									}

									if (pd != null)
										pd.dismiss();
									try {

										JSONObject array = new JSONObject(
												response);
										// The name is stored before goCreateAccountPage so that
										// its direct-start branch can put it in the intent. A
										// reply without "name" throws JSONException, which is only
										// logged and leaves the user on this screen.
										sinaName = array.getString("name");
										Log.e("sinaName", sinaName + "");
										// An empty email makes goCreateAccountPage skip the server
										// email check.
										goCreateAccountPage("", "",
												mAccessToken.getUid());

									} catch (JSONException e) {
										e.printStackTrace();
										Log.e("", "error");
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									if (pd != null)
										pd.dismiss();
								}

								@Override
								public void onStart() {
									super.onStart();
								}

							});

				} else {
					String code = values.getString("code", "");
					Log.e("", "code = " + code);
				}
			}

			// Auth errors are only logged, and cancel does nothing, so the screen stays as it was.
			@Override
			public void onWeiboException(WeiboException arg0) {
				Log.e("", "error = " + arg0);

			}

			@Override
			public void onCancel() {

			}

		});

	}

	/**
	 * Shows a progress dialog kept in pd, then posts the email to the checkEmail API;
	 * CheckEmailListener closes the dialog in every branch.
	 */
	public void checkEmail(String email) {
		pd = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.loading));
		CheckEmailData data = new CheckEmailData(email);
		NetworkSetting
				.sendRequest(
						data,
						"https://apps1.company.example/cms/index.php?r=api/checkEmail",
						this, new RegistrationActivity.CheckEmailListener());

	}

	/**
	 * On success true, starts AccountInfoRegActivity with the email, pw, sina_id and sinaName
	 * stored earlier by goCreateAccountPage. On success false, shows the server's errorMessage
	 * text in the current language, chosen by enum ordinal: 0 "en", 1 "zhtw", 2 "zhcn".
	 */
	public class CheckEmailListener implements NetworkResponseListener {

		@Override
		public void response(String result) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					if (pd != null)
						pd.dismiss();
					Intent createAccountPage = new Intent(
							RegistrationActivity.this,
							AccountInfoRegActivity.class);
					createAccountPage.putExtra("email", email);
					createAccountPage.putExtra("password", pw);
					createAccountPage.putExtra("sina_id", sina_id);
					// weibo name
					createAccountPage.putExtra("sinaName", sinaName);
					RegistrationActivity.this.startActivity(createAccountPage);
				} else {
					if (pd != null)
						pd.dismiss();
					// org.json throws JSONException when "errorMessage" or the chosen language key
					// is missing, which leads to the catch below and the generic data-error
					// dialog.
					JSONObject errorObj = jsonObj.getJSONObject("errorMessage");
					if (errorObj != null) {
						if (Settings
								.getInstance().currentLanguage.ordinal() == 0
								&& errorObj.getString("en") != null) {
							// The same server text is used as both dialog title and body.
							popErrorMsg(errorObj.getString("en").toString(),
									errorObj.getString("en").toString(), true);
						} else if (Settings.getInstance().currentLanguage
								.ordinal() == 1
								&& errorObj.getString("zhtw") != null) {
							popErrorMsg(errorObj.getString("zhtw").toString(),
									errorObj.getString("zhtw").toString(), true);
						} else if (Settings.getInstance().currentLanguage
								.ordinal() == 2
								&& errorObj.getString("zhcn") != null) {
							popErrorMsg(errorObj.getString("zhcn").toString(),
									errorObj.getString("zhcn").toString(), true);
						}

					} else {
						errorDialog(1, 1);
					}
				}
			} catch (JSONException e) {
				// An unparseable reply or a missing "success" key closes the progress dialog and
				// shows the data-error dialog.
				e.printStackTrace();
				if (pd != null)
					pd.dismiss();
				errorDialog(1, 0);
			}

		}

		@Override
		public void error(String result) {
			if (pd != null)
				pd.dismiss();
			// Transport failure reported by NetworkSetting; shows the network error dialog.
			errorDialog(0, 0);
		}

	}

	/**
	 * error_type 1 selects the data-error strings and any other value the network strings;
	 * errorDialog(0, 0) from the error callback shows the network title and message.
	 */
	public void errorDialog(int error_type, int error_stage) {

		String error_title = "";
		String error_msg = "";

		if (error_type == 1) {
			error_title = getString(R.string.error_data_fail);
			error_msg = getString(R.string.error_data);

		} else {
			error_title = getString(R.string.error_network_title);
			error_msg = getString(R.string.error_network_msg);
		}

		popErrorMsg(error_title, error_msg, true);

	}

	public void popErrorMsg(String title, String msg, final boolean remind) {

		// One-button dialog whose button only closes it.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						}).show();

	}

	private void goCreateAccountPage(String email, String password, String sina) {
		this.email = email;
		pw = password;
		sina_id = sina;

		if (email.length() > 0) {
			checkEmail(email);
		} else {
			Intent createAccountPage = new Intent(RegistrationActivity.this,
					AccountInfoRegActivity.class);
			createAccountPage.putExtra("email", email);
			createAccountPage.putExtra("password", pw);
			createAccountPage.putExtra("sina_id", sina);
			createAccountPage.putExtra("sinaName", sinaName);
			startActivity(createAccountPage);
		}

	}

	/**
	 * The action bar home button closes this screen; any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean functioned = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			functioned = true;
			break;
		}
		if (functioned) {
			return functioned;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
