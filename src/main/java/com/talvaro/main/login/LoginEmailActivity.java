/*
 * Runs a standalone email login screen that checks the email and password on the device,
 * lower-cases the email and calls ApiClient.loginByEmail. Any member in the reply is stored and
 * the main screen opens, with no branching on registration status. The screen also links to
 * password recovery and offers a cancel button.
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
import com.talvaro.api.response.MemberResponse;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.PushManager2;
import com.talvaro.helper.Validators;
import com.talvaro.main.home.MainActivity;

import java.util.Locale;

public class LoginEmailActivity extends CustomActionBarActivity {

    EditText emailField;
    EditText passwordField;
    Button cancelButton;
    Button confirmButton;
    TextView forgetPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isMemoryPreserved()) {
            restartApplication();
        } else {
            // As on the main login screen, these status codes open password recovery first, while
            // setup continues underneath.
            int membererrorcount = getUserManager().getStatusCode();

            // These error codes send the user to password recovery first
            if(membererrorcount == 40303 || membererrorcount == 40304) {
                Intent intent = new Intent(this, ForgetPWEmailActivity.class);
                startActivity(intent);
            }

            setContentView(R.layout.login_email_activity);

            emailField = (EditText)findViewById(R.id.login_email_email);
            passwordField = (EditText)findViewById(R.id.login_email_pw);
            confirmButton = (Button)findViewById(R.id.login_email_confirm);
            cancelButton = (Button)findViewById(R.id.login_email_cancel);
            forgetPasswordView = (TextView)findViewById(R.id.login_email_forget_pw);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateInput()) {
                        loginWithEmail(emailField.getText().toString().toLowerCase(Locale.ROOT), passwordField.getText().toString());
                    }
                }
            });

            forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginEmailActivity.this, ForgetPWEmailActivity.class);
                    startActivity(intent);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden before finishing, so it does not stay open over the
                    // screen underneath.
                    hideKeyboard();
                    finish();
                }
            });
        }
    }

    /**
     * The checks run in order, and only the first failure's toast is shown: empty email, invalid
     * format, empty password, then password length.
     */
    private boolean validateInput() {

        boolean canContinue = false;

        if (emailField.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.login_inputEmail), Toast.LENGTH_SHORT).show();
        } else if (!Validators.isValidEmail(emailField.getText().toString())) {
            Toast.makeText(this, getString(R.string.login_invalidEmail), Toast.LENGTH_SHORT).show();
        } else if (passwordField.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.login_inputPassword), Toast.LENGTH_SHORT).show();
        } else if (passwordField.getText().toString().length() < 6 || passwordField.getText().toString().length() > 12) {
            Toast.makeText(this, getString(R.string.login_password_length), Toast.LENGTH_SHORT).show();
        } else {
            canContinue = true;
        }

        return canContinue;
    }

    private void loginWithEmail(String emailAddress, String password) {

        PushManager2.getInstance(LoginEmailActivity.this).getPushToken();
        PushManager2.getInstance(LoginEmailActivity.this).getUserId();
        PushManager2.getInstance(LoginEmailActivity.this).getPushAlias();

        ApiClient.loginByEmail(this,
                emailAddress,
                password,
                getLanguage(),
                new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse response, String errorMessage) {
                        dismissProgress();
                        MemberResponse memberResponse = (MemberResponse) response;
                        if (memberResponse.result != null) {
                            // Any reply that has a member stores it and opens the main screen.
                            // regStatus and emailUpdated are not consulted here.
                            getUserManager().setMember(memberResponse.result);
                            MainActivity.start(LoginEmailActivity.this, true, null);
                        } else {
                            Toast.makeText(LoginEmailActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        // The progress indicator is dismissed first. Then the server message is
                        // shown if it has text, otherwise the generic error string.
                        dismissProgress();
                        if (message != null && message.length() > 0) {
                            Toast.makeText(LoginEmailActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginEmailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
