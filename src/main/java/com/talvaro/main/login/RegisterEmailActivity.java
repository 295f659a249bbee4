/*
 * Collects and checks an email address, then asks the server to send a verification code and
 * routes the user by the server's answer. onCreate may first push the code-entry screen using the
 * status code kept in the user manager. It then wires three analytics-logged buttons and builds
 * the clickable terms and privacy text in navigateBack. The confirm button runs validateEmail,
 * then sendVerificationCode with a flow letter taken from the app state. That call's callback
 * stores the email in the user manager, where RegisterVerifyCodeActivity and
 * RegisterPasswordActivity later read it, and opens the verify, member, main or social-bundling
 * screen.
 */
package com.talvaro.main.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.talvaro.api.response.MemberVerificationResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.Validators;
import com.talvaro.main.home.InternalLinkActivity;
import com.talvaro.main.home.MainActivity;

import java.util.Locale;

public class RegisterEmailActivity extends CustomActionBarActivity implements TextSupplier {

    EditText emailInput;
    ImageView tncIcon;
    TextView tncText;
    Button cancelButton;
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isMemoryPreserved()) {
            restartApplication();
            return;
        }

        // RegisterVerifyCodeActivity stores 40301 when it opens and RegisterPasswordActivity
        // stores 40302, so a user who left mid-registration is sent back to code entry, which
        // itself forwards 40302 on to RegisterMemberActivity. onCreate does not return here, so
        // this screen is still built underneath.
        int regStatus = getUserManager().getStatusCode();

        if (regStatus == 40301 ||
                regStatus == 40302 ) {
            Intent intent = new Intent(RegisterEmailActivity.this, RegisterVerifyCodeActivity.class);
            startActivity(intent);
        }
        setContentView(R.layout.register_email_activity);

        emailInput = (EditText) findViewById(R.id.register_email_email);
        tncIcon = (ImageView) findViewById(R.id.register_email_tnc);
        tncText = (TextView) findViewById(R.id.register_email_tnc_text);
        cancelButton = (Button) findViewById(R.id.register_email_cancel);
        confirmButton = (Button) findViewById(R.id.register_email_confirm);

        // Must run after tncText is looked up, because it sets the spanned text and movement
        // method on that view.
        navigateBack();

        tncIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(RegisterEmailActivity.this).newEvent()
                        .setCategory("Click")
                        .setAction("Member")
                        .setLabel("btn_tnc")
                        .setUserProfile(getUserProfile())
                        .setLoginState(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();
                // The icon's selected state serves as a checkbox, and each tap flips it.
                v.setSelected(!v.isSelected());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(RegisterEmailActivity.this).newEvent()
                        .setCategory("Click")
                        .setAction("Member")
                        .setLabel("btn_cancel")
                        .setUserProfile(getUserProfile())
                        .setLoginState(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();
                hideKeyboard();
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateEmail()) {
                    AnalyticsTracker.getInstance(RegisterEmailActivity.this).newEvent()
                            .setCategory("Click")
                            .setAction("Member")
                            .setLabel("btn_next")
                            .setUserProfile(getUserProfile())
                            .setLoginState(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .setDeviceId(getRegionStore().getRegionCode())
                            .send();

                    // Only the exact letter "L" keeps the current flow. Any other value, including
                    // null-safe non-"L" strings such as "R", takes the else branch, so the request
                    // and the later verify call carry the same letter.
                    if (getAppState().getFlowType().equals("L")) {
                        // The email is lowercased with Locale.ROOT before it is
                        // sent. The same lowercased value is later stored in the user manager.
                        sendVerificationCode(emailInput.getText().toString().toLowerCase(Locale.ROOT), "L");
                    } else {
                        // Switch the flow to registration; the verify step sends it back with the code
                        getAppState().setFlowType("R");
                        sendVerificationCode(emailInput.getText().toString().toLowerCase(Locale.ROOT), "R");
                    }
                }
            }
        });

        // The email is prefilled only in the "L" flow and only when the user manager holds a
        // non-empty email, so a registration flow always starts with an empty field.
        if(getAppState().getFlowType().equals("L")) {
            if(!getUserManager().getEmail().equals("")) {
                emailInput.setText(getUserManager().getEmail());
            }
        }
    }

    /**
     * Joins the intro, terms and privacy labels into one string and lays two ClickableSpans over
     * fixed character ranges. The ranges are hard-coded, not measured from the resources, so
     * editing any of these strings means updating the offsets. An end past the string length makes
     * setSpan throw.
     */
    private void navigateBack() {
        String actualString;
        int interTNCStart;
        int interTNCEnd;
        int interPRIStart;
        int interPRIEnd;
        if (getLanguage().equals("EN")) {
            // English joins the parts with spaces and a literal " and ", while other languages use
            // no separators and the R.string.and resource, which is why each branch has its own
            // offsets.
            actualString = getString(R.string.register_terms_and_conditions1) + " " + getString(R.string.register_terms_and_conditions) + " and " + getString(R.string.register_privacy_policy);
            // Span ranges are half-open. Terms covers characters 22 through 48 (27 characters),
            // and privacy covers 54 through 77 (24 characters).
            interTNCStart = 22;
            interTNCEnd = 49;
            interPRIStart = 54;
            interPRIEnd = 78;
        } else {
            actualString = getString(R.string.register_terms_and_conditions1) + getString(R.string.register_terms_and_conditions) + getString(R.string.and) + getString(R.string.register_privacy_policy);
            // For the non-English string, terms covers characters 7 through 13 and privacy covers
            // 15 through 18. Character 14 is left unlinked.
            interTNCStart = 7;
            interTNCEnd = 14;
            interPRIStart = 15;
            interPRIEnd = 19;
        }
        SpannableStringBuilder sps = new SpannableStringBuilder();
        sps.append(actualString);

        sps.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the in-app viewer with the URL read from configuration key "app_t&c", the
                // terms label as the title and a screen name for analytics.
                Intent intent = new Intent(RegisterEmailActivity.this, InternalLinkActivity.class);
                intent.putExtra("actionBarTitle", getString(R.string.register_terms_and_conditions));
                intent.putExtra("url", getConfiguration("app_t&c"));
                intent.putExtra("gaScreenLog", "Terms & Conditions");
                startActivity(intent);
            }
        }, interTNCStart, interTNCEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same as the terms link, but uses configuration key "app_privacy" and the privacy
                // label.
                Intent intent = new Intent(RegisterEmailActivity.this, InternalLinkActivity.class);
                intent.putExtra("actionBarTitle", getString(R.string.register_privacy_policy));
                intent.putExtra("url", getConfiguration("app_privacy"));
                intent.putExtra("gaScreenLog", "PPS");
                startActivity(intent);
            }
        }, interPRIStart, interPRIEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tncText.setText(sps);
        // Without LinkMovementMethod, the TextView shows the spans but never delivers taps to
        // ClickableSpan.onClick.
        tncText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        // The screen view is logged on every resume, not just the first creation, and it is sent
        // before super.onResume.
        AnalyticsTracker.getInstance(this)
                .newScreen(this)
                .setCategory("Registration")
                .setAction("Email Input")
                .send();
        super.onResume();
    }

    /**
     * The social first and last names come from the launching intent and may be null. They are
     * only passed along to the next screen, never sent to the server. The callback's onStart shows
     * progress, and both onSuccess and onError dismiss it before doing anything else.
     */
    private void sendVerificationCode(final String email, String registration) {
        final String firstName = getIntent().getStringExtra("socialFirstName");
        final String lastName = getIntent().getStringExtra("socialLastName");

        ApiClient.sendVerificationCode(this, email, getLanguage(), registration, new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String stringResponse) {
                dismissProgress();

                // The cast assumes the API client delivers a MemberVerificationResponse for this
                // call. Any other type throws ClassCastException.
                MemberVerificationResponse verificationResponse = (MemberVerificationResponse) response;
                // The email is stored only when a result exists and the server says a code was
                // generated. Otherwise only a generic error toast appears.
                if (verificationResponse.result != null && verificationResponse.result.vcodeGenerated) {
                    getUserManager().setEmail(email);
                    // A null status and "VE" both show the check-email dialog and open code entry
                    // on confirm. "CR" opens the main screen. "FF" skips code entry for member
                    // details. "BS" opens BundleSocialActivity without the names. Any other status
                    // stores the email and leaves the user here.
                    if (verificationResponse.result.regStatus == null) {
                        showDialog(null, getString(R.string.register_check_email_dialog) + "\n\n" + getString(R.string.register_check_email_dialog2), new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(RegisterEmailActivity.this, RegisterVerifyCodeActivity.class);
                                intent.putExtra("socialFirstName", firstName);
                                intent.putExtra("socialLastName", lastName);
                                startActivity(intent);
                            }

                            // Cancelling the dialog does nothing, so the user stays on this screen
                            // with the email already stored.
                            @Override
                            public void onCancel() {
                            }
                        }, false);
                    } else if (verificationResponse.result.regStatus.equals("CR")) {
                        MainActivity.start(RegisterEmailActivity.this, true, null);
                    } else if (verificationResponse.result.regStatus.equals("FF")) {
                        Intent intent = new Intent(RegisterEmailActivity.this, RegisterMemberActivity.class);
                        intent.putExtra("socialFirstName", firstName);
                        intent.putExtra("socialLastName", lastName);
                        startActivity(intent);
                    } else if (verificationResponse.result.regStatus.equals("VE")) {
                        showDialog(null, getString(R.string.register_check_email_dialog) + "\n\n" + getString(R.string.register_check_email_dialog2), new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(RegisterEmailActivity.this, RegisterVerifyCodeActivity.class);
                                intent.putExtra("socialFirstName", firstName);
                                intent.putExtra("socialLastName", lastName);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, false);
                    } else if (verificationResponse.result.regStatus.equals("BS")) {
                        Intent intent = new Intent(RegisterEmailActivity.this, BundleSocialActivity.class);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(RegisterEmailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int code) {
                dismissProgress();

                // Code 203 is treated like a generated code: the email is stored and code entry
                // opens, either after a dialog showing the server message or directly when the
                // message is empty. Unlike the success path, no social name extras are passed.
                if (code == 203) {
                    getUserManager().setEmail(email);
                    if (message != null && message.length() > 0) {
                        showDialog(null, message, new BaseActivity.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(RegisterEmailActivity.this, RegisterVerifyCodeActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, false);
                    } else {
                        Intent intent = new Intent(RegisterEmailActivity.this, RegisterVerifyCodeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Every other error shows the server's message, or the generic error text when
                    // the message is null or empty.
                    if (message != null && message.length() > 0) {
                        Toast.makeText(RegisterEmailActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterEmailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Checks stop at the first failure and show exactly one toast. An empty field gives the "input
     * email" message, and text that fails Validators.isValidEmail gives the "invalid" message. The
     * raw field text is checked, not the lowercased value that is sent.
     */
    private boolean validateEmail() {
        boolean isValid = true;
        if (emailInput.getText().toString().equals("")) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_inputEmail), Toast.LENGTH_SHORT).show();
        } else if (!Validators.isValidEmail(emailInput.getText().toString())) {
            isValid = false;
            Toast.makeText(this, getString(R.string.register_invalidEmail), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Supplies the fixed label "Email Input" through the TextSupplier interface.
     */
    @Override
    public String getText() {
        return "Email Input";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
