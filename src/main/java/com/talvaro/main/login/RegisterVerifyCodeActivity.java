/*
 * Code-entry step of registration: shows the stored email, takes the emailed code and confirms it
 * with the server. The confirm call carries the flow letter kept in the app state, and the result
 * picks the next screen. onCreate forwards to RegisterMemberActivity when the stored status is
 * 40302, and otherwise stores 40301, which RegisterEmailActivity checks to reopen this screen.
 * Cancel clears the registration and closes, while the system Back key is ignored. The user
 * manager's email, written by RegisterEmailActivity, is both displayed and sent.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberVerificationResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.home.MainActivity;

public class RegisterVerifyCodeActivity extends CustomActionBarActivity implements TextSupplier {

    private EditText verifyCodeInput;
    private Button confirmButton;
    private Button cancelButton;
    private TextView emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isMemoryPreserved()) {
            restartApplication();
            return;
        }

        // finish only schedules closing, so the layout and listeners below are still set up after
        // the forward to RegisterMemberActivity.
        int regStatus = getUserManager().getStatusCode();
        if (regStatus == 40302) {
            startActivity(new Intent(RegisterVerifyCodeActivity.this, RegisterMemberActivity.class));
            finish();
        } else
            getUserManager().setStatus(40301);
        setContentView(R.layout.register_verify_code_activity);

        emailText = (TextView) findViewById(R.id.register_verify_code_email);
        verifyCodeInput = (EditText) findViewById(R.id.register_verify_code_vcode);
        confirmButton = (Button) findViewById(R.id.register_verify_code_confirm);
        cancelButton = (Button) findViewById(R.id.register_verify_code_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigateBack()) {
                    AnalyticsTracker.getInstance(RegisterVerifyCodeActivity.this).newEvent()
                            .setCategory("Click")
                            .setAction("Member")
                            .setLabel("btn_verify")
                            .setUserProfile(getUserProfile())
                            .setLoginState(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .setDeviceId(getRegionStore().getRegionCode())
                            .send();
                    // The email sent is the displayed one, taken from the user manager, so it
                    // matches the lowercased address the email screen stored.
                    verifyCode(emailText.getText().toString(), verifyCodeInput.getText().toString());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(RegisterVerifyCodeActivity.this).newEvent()
                        .setCategory("Click")
                        .setAction("Member")
                        .setLabel("btn_cancel")
                        .setUserProfile(getUserProfile())
                        .setLoginState(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();
                hideKeyboard();
                // Cancel, unlike the ignored Back key, clears registration through the user
                // manager before closing.
                getUserManager().resetRegistration();
                finish();
            }
        });
        emailText.setText(getUserManager().getEmail());
    }

    /**
     * Only an empty code is rejected here. Length and format are left to the server, which answers
     * through onError or verificationPassed.
     */
    private boolean navigateBack() {
        boolean isValid = true;

        if (verifyCodeInput.getText().toString().length() == 0) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_vcode_empty), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this registration step
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this)
                .newScreen(this)
                .setCategory("Registration")
                .setAction("Email Verify")
                .send();
        super.onResume();
    }

    /**
     * The flow letter comes from the app state: "L", or "R" as set by the email screen, so it
     * matches the letter used when the code was requested. The social names are read from this
     * screen's intent and forwarded only to RegisterMemberActivity.
     */
    private void verifyCode(final String email, final String verifyCode) {
        final String firstName = getIntent().getStringExtra("socialFirstName");
        final String lastName = getIntent().getStringExtra("socialLastName");

        ApiClient.confirmVerificationCode(this, email, verifyCode, getLanguage(), getAppState().getFlowType(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String stringResponse) {
                dismissProgress();

                MemberVerificationResponse verificationResponse = (MemberVerificationResponse) response;

                // Anything but a present result with verificationPassed set shows a generic error
                // and stays on this screen.
                if (verificationResponse.result != null && verificationResponse.result.verificationPassed) {
                    // A null status and "FF" both open member details with the names. "CR" opens
                    // the main screen. "VE" does nothing. "EP" opens ForgetPWPasswordActivity. Any
                    // other status also leaves the user here.
                    if (verificationResponse.result.regStatus == null) {
                        Intent intent = new Intent(RegisterVerifyCodeActivity.this, RegisterMemberActivity.class);
                        intent.putExtra("socialFirstName", firstName);
                        intent.putExtra("socialLastName", lastName);
                        startActivity(intent);
                    } else if (verificationResponse.result.regStatus.equals("CR")) {
                        MainActivity.start(RegisterVerifyCodeActivity.this, true, null);
                    } else if (verificationResponse.result.regStatus.equals("FF")) {
                        Intent intent = new Intent(RegisterVerifyCodeActivity.this, RegisterMemberActivity.class);
                        intent.putExtra("socialFirstName", firstName);
                        intent.putExtra("socialLastName", lastName);
                        startActivity(intent);
                    } else if (verificationResponse.result.regStatus.equals("VE")) {
                        // No further step for this status
                    } else if (verificationResponse.result.regStatus.equals("EP")) {
                        // Prefers the email the server returns and falls back to the one submitted
                        // when the returned value is null or empty.
                        if (verificationResponse.result.email != null && !verificationResponse.result.email.equals("")) {
                            getUserManager().setEmail(verificationResponse.result.email);
                        } else {
                            getUserManager().setEmail(email);
                        }
                        Intent intent = new Intent(RegisterVerifyCodeActivity.this, ForgetPWPasswordActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(RegisterVerifyCodeActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int code) {
                dismissProgress();

                // Every error, whatever its code, shows the server message or the generic text.
                // This screen has no code-specific branch like the email screen's 203.
                if (message != null && message.length() > 0) {
                    Toast.makeText(RegisterVerifyCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterVerifyCodeActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    @Override
    public String getText() {
        return "Email Verify";
    }
}
