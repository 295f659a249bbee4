/*
 * Final sign-up step: takes an ICCID, typed or scanned with CaptureActivity, and posts
 * registration data built from extras passed by the previous screen. submitAction and the Skip
 * menu item both replace Settings.getInstance().registrationData and send it to the registration
 * API; the skip path sends an empty ICCID. RegResponseListener stores the returned user in
 * Settings and shows a confirmation dialog. Confirming marks the app logged in, saves settings,
 * restarts at AdFragmentActivity and stores the account id under WEIBO_ID or FB_ID. Failures show
 * a non-cancelable dialog whose retry button calls submitAction.
 */
package com.talvaro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dravora.DialogHelper;
import com.dravora.DialogHelperInterface;
import com.dravora.LoadingView;
import com.solrovel.User;
import com.solrovel.networkpackage.RegistrationData;
import com.zaltaro.Settings;
import com.zaltaro.network.NetworkResponseListener;
import com.zaltaro.network.NetworkSetting;
import com.zaltaro.util.TalvaRoUtil;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanICCIDRegActivity extends SherlockBaseActivity {

	private ProgressDialog pd;
	/**
	 * Stays "-1" unless outhType is "0" or "1"; after a successful registration it decides which
	 * preference key receives the account id.
	 */
	String loginMethod = "-1";
	String accountWeiboId;
	String accountFbId;
	/**
	 * Used as the age when the incoming intent has no "age" extra.
	 */
	private final int DEFAULT_AGE = 3;
	private String nickname = "";
	private String email = "";
	private String password = "";
	private String accountId = "";
	private String outhType = "";
	/**
	 * Not assigned anywhere in this class, so both request paths send an empty phone number.
	 */
	private String phone_num = "";
	private int age;

	/**
	 * error_type 1 picks the data-error strings and any other value the network strings. Passing
	 * the int error_stage selects the retry/cancel overload of popErrorMsg, so stage 1 offers a
	 * rerun of submitAction.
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

		popErrorMsg(error_title, error_msg, error_stage);

	}

	public void isimQuestionIconOnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.isim_iccid))
				.setMessage(getString(R.string.isim_question_message))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Handles a result for any request code: closes the progress dialog opened by scanFunction and
	 * writes the "result" extra into the ICCID field, or clears the field when the intent has no
	 * extras. A null intent leaves the field unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (pd != null) {
			pd.dismiss();
		}

		if (data != null) {
			Bundle bundle = data.getExtras();

			if (bundle != null) {
				String resultString = bundle.getString("result");
				((EditText) findViewById(R.id.iSimICCID))
						.setText(resultString);
			} else {
				((EditText) findViewById(R.id.iSimICCID)).setText("");
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_iccid_reg_activity);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);

		Settings.setActionBar(getSupportActionBar(),
				getString(R.string.instruction_text5), false, true, 0);

		// Extras from the previous registration screen. email, password, accountId and outhType go
		// into the registration page data, and nickname and age into the create-account data.
		email = getIntent().getStringExtra("email");
		password = getIntent().getStringExtra("password");
		accountId = getIntent().getStringExtra("accountId");
		outhType = getIntent().getStringExtra("outhType");

		age = getIntent().getIntExtra("age", DEFAULT_AGE);
		nickname = getIntent().getStringExtra("nickname");

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Skip builds the same request as submitAction but with an empty ICCID and without reading
		// the ICCID field.
		if (item.getItemId() == R.id.action_skip) {
			// Register without an ICCID
			Settings.getInstance().registrationData = new RegistrationData("");
			Settings.getInstance().registrationData.setRegistrationPageData(
					email, password, accountId, outhType);
			Settings.getInstance().registrationData.setCreateAccountData(
					nickname, "",
					age, 2, 2, 3, 3, phone_num);
			// outhType "0" routes the account id to accountWeiboId and "1" to accountFbId. Any
			// other value leaves loginMethod at "-1", so nothing is written to preferences after
			// success.
			if (outhType.equals("0")) {
				loginMethod = outhType;
				accountWeiboId = accountId;
			} else if (outhType.equals("1")) {
				loginMethod = outhType;
				accountFbId = accountId;
			}

			LoadingView.showLoading(this);
			NetworkSetting
					.sendRequest(
							Settings.getInstance().registrationData,
							"https://apps1.company.example/cms/index.php?r=api/registration",
							this, new ScanICCIDRegActivity.RegResponseListener());

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is shown, so inflating only when
		// action_skip is absent keeps a single Skip item.
		if (menu.findItem(R.id.action_skip) == null) {
			getSupportMenuInflater().inflate(R.menu.skip, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Single-button dialog; calls that pass true, such as the blank-ICCID hint and server error
	 * texts, resolve to this overload rather than the int one.
	 */
	public void popErrorMsg(String title, String msg, boolean remind) {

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

	/** Stage 1 retries the registration request. */
	public void popErrorMsg(String title, String msg, final int error_stage) {

		// Back cannot dismiss it, and both buttons hide the loading view. Retry at stage 1 reruns
		// submitAction, which reads the ICCID field again: a failed skip request is resent with
		// the typed ICCID, or shows the ICCID hint when the field is blank.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								LoadingView.hideLoading();
								if (error_stage == 1) {
									submitAction(null);
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {

								dialog.dismiss();
								LoadingView.hideLoading();
							}
						}).show();

	}

	/**
	 * Shows a progress dialog, then opens CaptureActivity 500 ms later with request code 0;
	 * onActivityResult closes the dialog when the scanner returns.
	 */
	public void scanFunction(View v) {
		showAd = false;
		pd = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.loading));

		Handler scanDelayed = new Handler();
		scanDelayed.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent openCameraIntent = new Intent(
						ScanICCIDRegActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		}, 500);

	}

	/**
	 * A null or blank ICCID only shows the hint dialog. Otherwise it replaces the shared
	 * registrationData, sets loginMethod from outhType, shows the loading view and sends the
	 * request.
	 */
	public void submitAction(View v) {
		String iSimICCID = ((EditText) findViewById(R.id.iSimICCID)).getText()
				.toString();
		if (!TalvaRoUtil.isNullOrBlank(iSimICCID)) {

			Settings.getInstance().registrationData = new RegistrationData(
					iSimICCID);
			Settings.getInstance().registrationData.setRegistrationPageData(
					email, password, accountId, outhType);
			Settings.getInstance().registrationData.setCreateAccountData(
					nickname, "",
					age, 2, 2, 3, 3, phone_num);
			if (outhType.equals("0")) {
				loginMethod = outhType;
				accountWeiboId = accountId;
			} else if (outhType.equals("1")) {
				loginMethod = outhType;
				accountFbId = accountId;
			}

			LoadingView.showLoading(this);
			NetworkSetting
					.sendRequest(
							Settings.getInstance().registrationData,
							"https://apps1.company.example/cms/index.php?r=api/registration",
							this, new ScanICCIDRegActivity.RegResponseListener());
		} else {
			popErrorMsg(getString(R.string.error_data_fail),
					getString(R.string.isim_hint), true);
		}

	}

	/**
	 * On success true, the reply needs a "user" object with userId, name, email and icc_id. Any
	 * missing key throws JSONException, which shows the data-error dialog with retry.
	 */
	public class RegResponseListener implements NetworkResponseListener {

		@Override
		public void response(String result) {

			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {

					JSONObject user = jsonObj.getJSONObject("user");

					int user_id = user.getInt("userId");
					String nickname = user.getString("name");
					String email = user.getString("email");
					String icc_id = user.getString("icc_id");

					// Settings.user is replaced before the dialog appears, so the new user is set
					// even if the confirmation is never tapped.
					Settings.getInstance().user = new User(user_id, nickname,
							email, icc_id);

					DialogHelper.showDialog(
							ScanICCIDRegActivity.this,
							getString(R.string.create_account_text14),
							getString(R.string.create_account_text17),
							getString(R.string.ok), true,
							new DialogHelperInterface() {

								@Override
								public void positiveAction() {

									Settings.getInstance().logined = true;
									Settings.getInstance().saveSetting();

									Intent loginPage = new Intent(
											ScanICCIDRegActivity.this, AdFragmentActivity.class);
									// NEW_TASK with CLEAR_TASK removes the registration screens
									// from the back stack, so back from AdFragmentActivity does
									// not return here.
									loginPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									ScanICCIDRegActivity.this.startActivity(loginPage);

									if (loginMethod.equals("0")) {
										SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
										// commit writes the preference synchronously, after
										// AdFragmentActivity has already been started.
										preferences.edit().putString("WEIBO_ID", accountWeiboId).commit();

									} else if (loginMethod.equals("1")) {
										SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
										preferences.edit().putString("FB_ID", accountFbId).commit();
									}

								}

								@Override
								public void negativeAction() {

								}
							});

					LoadingView.hideLoading();
				} else {

					LoadingView.hideLoading();
					// Server error text is picked by language ordinal (0 "en", 1 "zhtw", 2 "zhcn")
					// and shown in the single-button overload, without retry.
					JSONObject errorObj = jsonObj.getJSONObject("errorMessage");
					if (errorObj != null) {
						if (Settings
								.getInstance().currentLanguage.ordinal() == 0
								&& errorObj.getString("en") != null) {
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
				e.printStackTrace();
				errorDialog(1, 1);
			}

		}

		@Override
		public void error(String result) {

			// A network failure shows the network dialog at stage 1, whose retry reruns
			// submitAction.
			errorDialog(0, 1);
		}

	}
}
