/*
 * Sets a new password as the last step of the forgot-password flow, for the email held in the user
 * manager and shown as a label. The input is checked locally and then sent with the flow type. The
 * response decides whether to go home, open account linking, or close with result code 110 or 111.
 * On creation the status is set to 40304 and the flow type to F. ForgetPWEmailActivity checks that
 * status to jump straight to the code screen.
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
import com.talvaro.api.model.Member;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberVerificationResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.home.MainActivity;

public class ForgetPWPasswordActivity extends CustomActionBarActivity implements TextSupplier {
    private TextView emailText;
    private EditText passwordField, confirmPasswordField;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }

        // Stored before the layout is set, so the status is in place even if the member never
        // submits.
        getUserManager().setStatus(40304);
        setContentView(R.layout.forgetpw_password_activity);

        submitButton = (Button) findViewById(R.id.forgetpw_password_confirm);
        emailText = (TextView) findViewById(R.id.forgetpw_password_email);
        passwordField = (EditText) findViewById(R.id.forgetpw_password_pw);
        confirmPasswordField = (EditText) findViewById(R.id.forgetpw_password_pw_confirm);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigateBack()) {
                    AnalyticsTracker.getInstance(ForgetPWPasswordActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("Member")
                            .setLabel("btn_submit")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setTrackingInfo(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .send();
                    // The email sent is the label's text, which onCreate fills from the user
                    // manager, not anything the member typed.
                    resetPassword(emailText.getText().toString(), passwordField.getText().toString());
                }

            }
        });
        // Both run during onCreate, so the label and flow type F are in place before any click can
        // reach resetPassword.
        emailText.setText(getUserManager().getEmail());
        getAppState().setFlowType("F");

    }

    /**
     * Validates the password fields
     */
    private boolean navigateBack() {
        // Checks in order and shows one toast for the first failure: empty password, length
        // outside 6 to 12 inclusive, empty confirmation, then a mismatch. For example, a 5- or
        // 13-character password fails the length check, and "abcdef" with confirmation "abcdeg"
        // fails the last check.
        boolean flag = false;

        if (passwordField.getText().toString().length() == 0) {
            Toast.makeText(ForgetPWPasswordActivity.this, getString(R.string.register_inputPassword), Toast.LENGTH_SHORT).show();

        } else {
            if (passwordField.getText().toString().length() < 6 || passwordField.getText().toString().length() > 12) {
                Toast.makeText(ForgetPWPasswordActivity.this, getString(R.string.register_password_length), Toast.LENGTH_SHORT).show();

            } else {
                if (confirmPasswordField.getText().toString().length() == 0) {
                    Toast.makeText(ForgetPWPasswordActivity.this, getString(R.string.register_inputPasswordConfirm), Toast.LENGTH_SHORT).show();

                } else {
                    if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
                        Toast.makeText(ForgetPWPasswordActivity.this, getString(R.string.register_inputPasswordConfirmNotSame), Toast.LENGTH_SHORT).show();

                    } else {
                        flag = true;
                    }

                }

            }

        }

        return flag;
    }

    /**
     * Builds a Member from the given email and the response's mid and member number, then stores
     * it. A null response stores nothing. result must be non-null, which resetPassword ensures
     * before it calls this.
     */
    private void saveMemberInfo(MemberVerificationResponse verificationResponse, String email) {
        if (verificationResponse != null) {
            Member member = new Member();
            member.email = email;
            member.mid = verificationResponse.result.mid;
            member.memberNumber = verificationResponse.result.memberNumber;
            getUserManager().setMember(member);
        }
    }

    /**
     * Call api to change the password
     *
     * @param email    the member's email
     * @param password the new password
     */
    private void resetPassword(final String email, final String password) {
        ApiClient.resetPassword(this, email, getLanguage(), password, getAppState().getFlowType(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(BaseResponse result, String message) {
                dismissProgress();

                final MemberVerificationResponse verificationResponse = (MemberVerificationResponse) result;
                // Success needs both a result and resultCode 1. Anything else shows the server's
                // message, or the generic error text.
                if (verificationResponse.result != null && verificationResponse.resultCode == 1) {
                    // Flow type L goes home at once. Every other type first confirms the update in
                    // a dialog.
                    if (getAppState().getFlowType().equals("L")) {
                        MainActivity.start(ForgetPWPasswordActivity.this, true, null);

                    } else {
                        showDialog(null, getString(R.string.forgetpw_updated), new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The constant-first equals keeps a null regStatus from throwing.
                                // For CR, the member is stored and then the user manager is
                                // cleared, in that order, before going home.
                                if ("CR".equals(verificationResponse.result.regStatus)) {
                                    saveMemberInfo(verificationResponse, email);
                                    getUserManager().clear();
                                    MainActivity.start(ForgetPWPasswordActivity.this, true, null);

                                } else if ("BS".equals(verificationResponse.result.regStatus)) {
                                    // go to the bundle page
                                    if (getUserProfile() != null) {
                                        Intent intent = new Intent(ForgetPWPasswordActivity.this, BundleSocialActivity.class);
                                        startActivity(intent);

                                    } else {
                                        // Without a profile, linking is skipped, state is cleared
                                        // and the screen closes with 110.
                                        getUserManager().clear();
                                        setResult(110);
                                        finish();
                                    }

                                } else {
                                    // Any other regStatus, null included, clears state and closes
                                    // with 110.
                                    getUserManager().clear();
                                    setResult(110);
                                    finish();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);
                    }

                } else {
                    if (verificationResponse.responseMessage != null && verificationResponse.responseMessage.length() > 0) {
                        Toast.makeText(ForgetPWPasswordActivity.this, verificationResponse.responseMessage, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ForgetPWPasswordActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(final String errorString, int errorCode) {
                dismissProgress();

                // Error 210 shows its message in a dialog, or the generic error text when the
                // message is empty. Confirming clears state and closes the screen with 111. Other
                // errors only show a toast.
                if (errorCode == 210) {
                    String message;
                    if (errorString == null || errorString.length() == 0) {
                        message = getString(R.string.error);
                    } else {
                        message = errorString;
                    }

                    showDialog(null, message, new BaseActivity.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            getUserManager().clear();
                            setResult(111);
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);


                } else {
                    if (errorString != null && errorString.length() > 0) {
                        Toast.makeText(ForgetPWPasswordActivity.this, errorString, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPWPasswordActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Left empty so the back key does nothing. The screen closes only through the outcomes of the
     * reset request.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenGroup("Forgot Password")
                .setScreenName("Set Password")
                .send();
        super.onResume();
    }

    @Override
    public String getText() {
        // Returns the same screen name that onResume reports.
        return "Set Password";
    }
}
