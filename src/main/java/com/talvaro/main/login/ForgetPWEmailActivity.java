/*
 * Handles the email step of the forgot-password flow. The member's entry is lowercased and sent to
 * request a verification code, and the response chooses the next screen. If the stored status is
 * 40303 or 40304, ForgetPWVerifyCodeActivity opens at once, before the layout is set. That screen
 * is always opened with request code 10034. Result 110 from any child activity closes this screen
 * with 110 as well, while 111 is ignored. The flow type is set to F before each request.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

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

public class ForgetPWEmailActivity extends CustomActionBarActivity implements TextSupplier {
    Button cancelButton, nextButton;

    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }
        // 40304 is the status that ForgetPWPasswordActivity stores when it is created, so
        // reopening this screen afterwards sends the member straight to the code screen. This
        // screen's layout is still built underneath it.
        int status = getUserManager().getStatusCode();

        if (status == 40303 || status == 40304) {
            Intent intent = new Intent(this, ForgetPWVerifyCodeActivity.class);
            startActivityForResult(intent, 10034);
        }

        setContentView(R.layout.forgetpw_email_activity);

        emailField = (EditText) findViewById(R.id.forgetpw_email_email);

        cancelButton = (Button) findViewById(R.id.forgetpw_email_cancel);
        nextButton = (Button) findViewById(R.id.forgetpw_email_confirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(ForgetPWEmailActivity.this).newEvent()
                        .setAction("Click")
                        .setCategory("Member")
                        .setLabel("btn_cancel")
                        .setDeviceId(getRegionStore().getRegionCode())
                        .setUserProfile(getUserProfile())
                        .setTrackingInfo(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .send();

                hideKeyboard();
                // Closes the keyboard first, then finishes without setting a result.
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event and the request happen only when the field isn't empty.
                if (navigateBack()) {
                    AnalyticsTracker.getInstance(ForgetPWEmailActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("Member")
                            .setLabel("btn_next")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setTrackingInfo(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .send();
                    checkEmail(emailField.getText().toString().toLowerCase(Locale.ROOT));
                }
            }
        });
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenGroup("Forgot Password")
                .setScreenName("Email Input")
                .send();
        super.onResume();
    }

    /**
     * Call api to send email
     *
     * @param email the entered email
     */
    private void checkEmail(final String email) {
        getAppState().setFlowType("F");
        ApiClient.sendEmailVerification(this, email, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(BaseResponse result, String message) {
                dismissProgress();

                final MemberVerificationResponse verificationResponse = (MemberVerificationResponse) result;
                // Continues only when the result reports that a code was generated. Otherwise the
                // server's message, or the generic error text, is shown.
                if (verificationResponse.result != null && verificationResponse.result.vcodeGenerated) {

                    // Keeps the email the server returns when it is non-empty, and falls back to
                    // the typed text otherwise.
                    if (verificationResponse.result.email != null && !verificationResponse.result.email.equals("")) {
                        getUserManager().setEmail(verificationResponse.result.email);
                    } else {
                        getUserManager().setEmail(email);
                    }

                    // Routes on regStatus. Null and VE both confirm by dialog and then open the
                    // code screen. CR goes home, FF opens registration, and BS opens account
                    // linking. Any other value does nothing further.
                    if (verificationResponse.result.regStatus == null) {
                        showDialog(null, getString(R.string.forgetpw_check_email_dialog), new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(ForgetPWEmailActivity.this, ForgetPWVerifyCodeActivity.class);
                                startActivityForResult(intent, 10034);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);

                    } else if (verificationResponse.result.regStatus.equals("CR")) {
                        MainActivity.start(ForgetPWEmailActivity.this, true, null);

                    } else if (verificationResponse.result.regStatus.equals("FF")) {
                        Intent intent = new Intent(ForgetPWEmailActivity.this, RegisterMemberActivity.class);
                        startActivity(intent);

                    } else if (verificationResponse.result.regStatus.equals("VE")) {
                        showDialog(null, getString(R.string.forgetpw_check_email_dialog), new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(ForgetPWEmailActivity.this, ForgetPWVerifyCodeActivity.class);
                                startActivityForResult(intent, 10034);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);

                    } else if (verificationResponse.result.regStatus.equals("BS")) {
                        // Linking needs a profile. Without one, the user manager is cleared and
                        // the screen closes with result 110.
                        if (getUserProfile() != null) {
                            Intent intent = new Intent(ForgetPWEmailActivity.this, BundleSocialActivity.class);
                            startActivity(intent);

                        } else {
                            getUserManager().clear();
                            setResult(110);
                            finish();
                        }
                    }

                } else {
                    if (verificationResponse.responseMessage != null && verificationResponse.responseMessage.length() > 0) {
                        Toast.makeText(ForgetPWEmailActivity.this, verificationResponse.responseMessage, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ForgetPWEmailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onError(String errorString, int errorCode) {
                dismissProgress();
                // Error 203 still leads to the code screen. The typed email is stored, and the
                // server's message, when present, is shown in a dialog first. Every other error
                // only shows a toast.
                if (errorCode == 203) {
                    getUserManager().setEmail(email);
                    if (errorString != null && errorString.length() > 0) {
                        showDialog(null, errorString, new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(ForgetPWEmailActivity.this, ForgetPWVerifyCodeActivity.class);
                                startActivityForResult(intent, 10034);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);

                    } else {
                        Intent intent = new Intent(ForgetPWEmailActivity.this, ForgetPWVerifyCodeActivity.class);
                        startActivityForResult(intent, 10034);
                    }

                } else {
                    if (errorString != null && errorString.length() > 0) {
                        Toast.makeText(ForgetPWEmailActivity.this, errorString, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPWEmailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Checks that an email or member number was entered
     */
    private boolean navigateBack() {
        // Returns true only when the field holds at least one character. Whitespace alone passes,
        // and the email format is not checked.
        boolean flag = false;

        if (emailField.getText().toString().length() == 0) {
            Toast.makeText(ForgetPWEmailActivity.this, getString(R.string.login_email_membernumber_checking), Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logEvent("onActivityResult " + resultCode);
        // Result 111 is ignored. Result 110 is passed up before this screen finishes. Any other
        // code leaves the screen open.
        if (resultCode != 111)
            if (resultCode == 110) {
                setResult(110);
                finish();
            }
    }

    @Override
    public String getText() {
        // Returns the same screen name that onResume reports.
        return "Email Input";
    }

    @Override
    public void onBackPressed() {
        // The back key keeps its default behaviour here, unlike the password and linking screens,
        // which ignore it.
        super.onBackPressed();
    }
}
