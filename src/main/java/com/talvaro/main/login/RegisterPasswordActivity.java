/*
 * Final step of email registration: collects a password and a newsletter choice, then registers
 * the account using the email kept in the user manager and the current push identifiers. onCreate
 * records status 40302, which the email and verify screens check on their next launch. The confirm
 * button runs the checks in navigateBack before submitRegistration. On success it stores the
 * member and starts RenewICCIDActivity as a fresh task. On failure it shows a dialog whose confirm
 * clears the registration and closes this screen.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.BaseActivity;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberResponse;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.PushManager2;
import com.talvaro.main.simcard.RenewICCIDActivity;

public class RegisterPasswordActivity extends CustomActionBarActivity {

    private EditText passwordInput, confirmPasswordInput;
    private ImageView newsCheckbox;
    private Button confirmButton;
    private TextView emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isMemoryPreserved()) {
            restartApplication();
            return;
        }

        // The status is saved before any input, so leaving here still marks the registration as
        // past code entry, and RegisterVerifyCodeActivity then forwards to RegisterMemberActivity.
        getUserManager().setStatus(40302);
        setContentView(R.layout.register_password_activity);

        confirmButton = (Button) findViewById(R.id.register_password_confirm);
        emailText = (TextView) findViewById(R.id.register_password_email);
        passwordInput = (EditText) findViewById(R.id.register_password_pw);
        confirmPasswordInput = (EditText) findViewById(R.id.register_password_pw_confirm);
        newsCheckbox = (ImageView) findViewById(R.id.register_password_news);

        newsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the newsletter flag later passed to the server as news.
                v.setSelected(!v.isSelected());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigateBack()) {
                    // The email comes from the label that onCreate fills from the user manager,
                    // not from a field the user can edit.
                    submitRegistration(emailText.getText().toString(), passwordInput.getText().toString(), newsCheckbox.isSelected());
                }
            }
        });
        emailText.setText(getUserManager().getEmail());
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this registration step
    }

    /**
     * Returns false at the first failing check with one toast. The password must be 6 to 12
     * characters inclusive, so 5 or 13 characters fail and 6 or 12 pass. After that, the
     * confirmation must be non-empty and exactly equal, case-sensitive.
     */
    private boolean navigateBack() {
        boolean isValid = true;
        if (passwordInput.getText().toString().length() == 0) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_inputPassword), Toast.LENGTH_SHORT).show();
        } else if (passwordInput.getText().toString().length() < 6 || passwordInput.getText().toString().length() > 12) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_password_length), Toast.LENGTH_SHORT).show();
        } else if (confirmPasswordInput.getText().toString().length() == 0) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_inputPasswordConfirm), Toast.LENGTH_SHORT).show();
        } else if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_inputPasswordConfirmNotSame), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    private void submitRegistration(String email, String password, boolean news) {
        // The push token, user id and alias are read from PushManager2 at submit time and sent
        // with the credentials and language.
        ApiClient.registerByEmail(this, email, password, news, PushManager2.getInstance(this).getPushToken(),
                PushManager2.getInstance(this).getUserId(), PushManager2.getInstance(this).getPushAlias(), getLanguage(), new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(BaseResponse response, String stringResponse) {
                        dismissProgress();

                        // The cast assumes a MemberResponse. The member is stored before the next
                        // screen starts and before resetRegistration runs.
                        MemberResponse memberResponse = (MemberResponse) response;
                        getUserManager().setMember(memberResponse.result);

                        Intent intent = new Intent(RegisterPasswordActivity.this, RenewICCIDActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every earlier registration screen from
                        // the stack, so Back from RenewICCIDActivity cannot return to this step.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("fromRegistration", true);
                        startActivity(intent);
                        getUserManager().resetRegistration();
                        finish();
                    }

                    @Override
                    public void onError(String message, int code) {
                        dismissProgress();

                        String msg = message;
                        // Falls back to the generic error text when the server gives no message.
                        if (msg == null || msg.length() == 0)
                            msg = getString(R.string.error);
                        // Confirming the error dialog resets the registration and closes the
                        // screen, so a failed submit ends this step instead of allowing a retry.
                        // Cancel leaves the form as it is.
                        showDialog(null, msg, new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                getUserManager().resetRegistration();
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, false);
                    }

                    @Override
                    public void onStart() {
                        showProgress();
                    }
                });
    }
}
