/*
 * Runs the sign-in screen: the user logs in with an email, or with Facebook (through
 * SimpleFacebook), WeiboShare or QqLogin, and each way ends in a server login whose member reply
 * picks the next screen. A social tap stores its kind in loginType before its flow starts, and
 * onActivityResult uses that value to send the returned result to the matching helper. The social
 * flows hand an id, name and picture address to submitSocialLogin, which calls
 * ApiClient.loginBySocial. The email button goes through validateEmailInput and then
 * loginWithEmail, which calls ApiClient.loginByEmail. Both reply handlers store the member and
 * then branch on emailUpdated and regStatus to open the main screen, a registration screen or a
 * password screen.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.BaseActivity.ConfirmCallback;
import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.MemberResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.QqLogin;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.WeiboShare;
import com.talvaro.main.home.MainActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

public class LoginActivity extends CustomActionBarActivity implements TextSupplier {

    LinearLayout facebookLayout;
    LinearLayout weiboLayout;
    LinearLayout qqLayout;
    Button confirmButton;
    Button cancelButton;
    TextView forgetPasswordView;
    EditText emailField;
    EditText passwordField;
    /**
     * Holds "FB", "WB" or "QQ" from the most recent social tap. It stays null until one is tapped,
     * and then onActivityResult forwards no result.
     */
    private String loginType;

    /**
     * Assigned in onResume, not in onCreate. onResume always follows onCreate, so the instance
     * exists before any click can use it.
     */
    SimpleFacebook simpleFacebook;
    WeiboShare weiboHelper;
    QqLogin qqHelper;

    /**
     * A final field, so every Facebook login reuses this one listener. A successful login starts a
     * profile request, and the profile then goes on to submitSocialLogin.
     */
    final OnLoginListener facebookLoginListener = new OnLoginListener() {
        @Override
        public void onLogin(String s, List<Permission> list, List<Permission> list2) {
            // Only these five fields are requested. handleProfile sends id, name, first name and
            // last name on to the server login, and only logs the picture field.
            Profile.Properties properties = new Profile.Properties.Builder()
                    .add("id")
                    .add("name")
                    .add("picture")
                    .add("first_name")
                    .add("last_name")
                    .build();

            OnProfileListener profileListener = new OnProfileListener() {
                @Override
                public void onComplete(Profile response) {
                    handleProfile(response);
                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(String reason) {
                    logEvent(reason);
                }

                public void handleProfile(Profile profile) {
                    // The picture address is built from the profile id with type=large. The
                    // picture field returned by the request is not used for this.
                    String pictureUrl = "https://graph.facebook.com/" + profile.getId() + "/picture?type=large";
                    logEvent(profile.getPicture());
                    logEvent(profile.getId());
                    logEvent(profile.getName());
                    logEvent(profile.getFirstName());
                    logEvent(profile.getLastName());

                    // The first and last names travel along so that the FF branch of
                    // submitSocialLogin can pass them to the registration screen.
                    submitSocialLogin("FB", profile.getName(), profile.getId(),
                            pictureUrl, profile.getFirstName(), profile.getLastName());
                }
            };

            // The profile request is made only inside onLogin, once the login has succeeded.
            simpleFacebook.getProfile(properties, profileListener);
        }

        // A cancelled Facebook login shows no message and leaves the screen as it is.
        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(String s) {
            logEvent(s);
            // A failure reason that contains "cancel" in any letter case counts as a cancellation.
            // For example, "Login Cancelled" lower-cases to "login cancelled", so it is logged but
            // shows no toast.
            if (!s.toLowerCase().contains("cancel")) {
                Toast.makeText(LoginActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onException(Throwable throwable) {
            throwable.printStackTrace();
            Toast.makeText(LoginActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isMemoryPreserved is false, restartApplication runs and the rest of the setup is
        // skipped, so no layout or listeners are set.
        if (!isMemoryPreserved()) {
            restartApplication();
        } else {

            int membererrorcount = getUserManager().getStatusCode();

            // These error codes send the user to password recovery first
            if(membererrorcount == 40303 || membererrorcount == 40304) {
                // The recovery screen is started, but setup still carries on below, so this login
                // screen is underneath when the user comes back.
                Intent intent = new Intent(this, ForgetPWEmailActivity.class);
                startActivity(intent);
            }

            setContentView(R.layout.login_activity);

            facebookLayout = (LinearLayout) findViewById(R.id.login_facebook);
            weiboLayout = (LinearLayout) findViewById(R.id.login_sina);
            qqLayout = (LinearLayout) findViewById(R.id.login_qq);
            confirmButton = (Button) findViewById(R.id.login_confirm);
            cancelButton = (Button) findViewById(R.id.login_cancel);
            forgetPasswordView = (TextView)findViewById(R.id.login_forget_pw);
            emailField = (EditText) findViewById(R.id.login_email);
            passwordField = (EditText) findViewById(R.id.login_password);

            forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every analytics event in this class has the same shape: the action, category
                    // and label name the button, and the region code, user profile, data plan and
                    // language describe the user.
                    AnalyticsTracker.getInstance(LoginActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("Member")
                            .setLabel("btn_forget_password")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setMemberStatus(getAppState().getDataPlan())
                            .setLanguage(getLanguage()).send();
                    Intent intent = new Intent(LoginActivity.this, ForgetPWEmailActivity.class);
                    startActivity(intent);
                }
            });

            facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginType = "FB";
                    // The session is logged out first, so each tap starts a new Facebook login.
                    // The analytics event and the login run only in the logout callback, so the
                    // order is always logout, then event, then login.
                    simpleFacebook.logout(new OnLogoutListener() {
                        @Override
                        public void onLogout() {

                            AnalyticsTracker.getInstance(LoginActivity.this).newEvent()
                                    .setAction("Click")
                                    .setCategory("Member")
                                    .setLabel("btn_facebook")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setUserProfile(getUserProfile())
                                    .setMemberStatus(getAppState().getDataPlan())
                                    .setLanguage(getLanguage())
                                    .send();
                            simpleFacebook.login(facebookLoginListener);
                        }
                    });
                }
            });

            weiboLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AnalyticsTracker.getInstance(LoginActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("Member")
                            .setLabel("btn_weibo")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setMemberStatus(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .send();

                    // loginType must be set before loginWeibo so that the result coming back from
                    // the Weibo screen reaches weiboHelper in onActivityResult.
                    loginType = "WB";
                    loginWeibo();
                }
            });

            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The QQ tap sets the type and starts the login directly, and sends no
                    // analytics event.
                    loginType = "QQ";
                    loginQQ();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a non-empty email is required here. The password is passed on exactly
                    // as typed.
                    if (validateEmailInput()) {
                        loginWithEmail(emailField.getText().toString(), passwordField.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AnalyticsTracker.getInstance(LoginActivity.this).newEvent()
                            .setAction("Click")
                            .setCategory("Member")
                            .setLabel("btn_cancel")
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setMemberStatus(getAppState().getDataPlan())
                            .setLanguage(getLanguage())
                            .send();

                    finish();
                }
            });

            // The helpers are made after the listeners are attached. Clicks can only arrive once
            // onCreate has returned, so both helpers exist by the time a handler uses them.
            weiboHelper = new WeiboShare(this);
            qqHelper = new QqLogin(this);

            // The QQ button is hidden when qqHelper reports no SSO support, so loginQQ can only be
            // reached where SSO is supported.
            if (!qqHelper.isSsoSupported()) {
                qqLayout.setVisibility(View.GONE);
            }

            // Fills in the email from the "oldUserEmail" extra only when that extra is present and
            // not empty. Otherwise the field keeps its value from the layout.
            if(getIntent().getStringExtra("oldUserEmail") != null && !getIntent().getStringExtra("oldUserEmail").equals("")) {
                emailField.setText(getIntent().getStringExtra("oldUserEmail"));
            }
        }
    }

    /**
     * Returns true only when the email field has text, and shows a toast otherwise. Neither the
     * email format nor the password is checked here.
     */
    private boolean validateEmailInput() {
        boolean canContinue = false;

        if (emailField.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.login_email_membernumber_checking), Toast.LENGTH_SHORT).show();
        } else {
            canContinue = true;
        }
        return canContinue;
    }

    /**
     * Sends the social identity to the server and decides the next screen from the member reply.
     * The picture address and the first and last names stay local and are used only after the
     * reply arrives.
     */
    private void submitSocialLogin(final String socialType, final String name, final String id, final String
            pictureUrl, final String firstName, final String lastName) {

        // Clear previously stored login data
        getAppState().setSocialId("");
        // The social fields are written back only in onSuccess, and only when a member comes back.
        // A failed or errored login therefore leaves them cleared.
        getUserManager().setSocialPicture(null);
        getUserManager().setSocialName(null);
        getUserManager().setSocialPlatform(null);

        // The request carries the platform code, id, name and language. The picture address is not
        // sent.
        ApiClient.loginBySocial(this,
                socialType,
                id,
                name,
                getLanguage(),
                new NetworkHelper.ResponseCallback() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(final BaseResponse response, String errorMessage) {
                        dismissProgress();
                        // The cast relies on loginBySocial delivering a MemberResponse to this
                        // callback.
                        final MemberResponse memberResponse = (MemberResponse) response;
                        // A reply without a member shows login_fail and stores nothing.
                        if (memberResponse.result != null) {
                            // The member and the social fields are stored before any branching.
                            // They stay stored even when regStatus matches none of the branches
                            // below and no screen opens.
                            getUserManager().setMember(memberResponse.result);
                            getUserManager().setSocialPicture(pictureUrl);
                            getUserManager().setSocialName(name);
                            getUserManager().setSocialPlatform(socialType);

                            // When the server reports a changed email, a dialog shows the message
                            // with the new email appended. On confirm, only CR and EP lead
                            // anywhere; any other status, or cancelling, leaves the user on this
                            // screen.
                            if(memberResponse.result.emailUpdated) {
                                showDialog(null, getString(R.string.register_member_change_email) + " " + memberResponse.result.email, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if(memberResponse.result.regStatus.equals("CR")) {
                                            MainActivity.start(LoginActivity.this, true, null);
                                        } else if (memberResponse.result.regStatus.equals("EP")) {
                                            // The email is stored only when the reply has a
                                            // non-empty one, so a blank email never overwrites the
                                            // stored value.
                                            if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                                getUserManager().setEmail(memberResponse.result.email);
                                            }
                                            Intent intent = new Intent(LoginActivity.this, com.talvaro.main.login.ForgetPWPasswordActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, false);
                            } else {
                                // With no email change, CR opens the main screen at once, with no
                                // dialog.
                                if (memberResponse.result.regStatus.equals("CR")) {
                                    MainActivity.start(LoginActivity.this, true, null);
                                } else if (memberResponse.result.regStatus.equals("FF")) {
                                    // FF confirms through a dialog and then opens
                                    // RegisterMemberActivity with the social names as extras. For
                                    // WB and QQ logins these names are empty strings.
                                    showDialog(null, getString(R.string.login_migrate), new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                            if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                                getUserManager().setEmail(memberResponse.result.email);
                                            }
                                            Intent intent = new Intent(LoginActivity.this, com.talvaro.main.login.RegisterMemberActivity.class);
                                            intent.putExtra("socialFirstName", firstName);
                                            intent.putExtra("socialLastName", lastName);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false);
                                } else if (memberResponse.result.regStatus.equals("VE")) {
                                    showDialog(null, getString(R.string.login_migrate), new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                            // VE sets flow type "R" and stores the social id
                                            // before opening RegisterEmailActivity. This is the
                                            // only branch that sets the social id, so it stays ""
                                            // on every other path.
                                            getAppState().setFlowType("R");
                                            if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                                getUserManager().setEmail(memberResponse.result.email);
                                            }
                                            getAppState().setSocialId(id);
                                            Intent intent = new Intent(LoginActivity.this, com.talvaro.main.login.RegisterEmailActivity.class);
                                            intent.putExtra("socialFirstName", firstName);
                                            intent.putExtra("socialLastName", lastName);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false);
                                } else if (memberResponse.result.regStatus.equals("EP")) {
                                    // EP opens the password screen without a dialog, after storing
                                    // any non-empty email.
                                    if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                        getUserManager().setEmail(memberResponse.result.email);
                                    }
                                    Intent intent = new Intent(LoginActivity.this, com.talvaro.main.login.ForgetPWPasswordActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Reached when the call succeeded but the reply has no member.
                            Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        dismissProgress();
                        // Shows the server's message when it has text, otherwise the generic error
                        // string. The progress indicator is dismissed either way.
                        if (message != null && message.length() > 0) {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The constant is compared first, so a null loginType matches no branch. Each result goes
        // to exactly one helper, chosen by the last social tap.
        if ("FB".equals(loginType)) {
            simpleFacebook.onActivityResult(requestCode, resultCode, data);
        } else if ("WB".equals(loginType)) {
            weiboHelper.onActivityResult(requestCode, resultCode, data);
        } else if ("QQ".equals(loginType)) {
            qqHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {

        // A "Login" screen view is sent before super.onResume, on every resume, not only the
        // first.
        AnalyticsTracker.getInstance(this)
                .newScreen(this)
                .setScreenName("Login")
                .send();

        super.onResume();
        // Fetched again on each resume with this activity, so the Facebook instance is tied to the
        // current activity before any tap.
        simpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    public String getText() {
        // Implements TextSupplier by supplying no text.
        return null;
    }

    public void loginWeibo() {
        // On success, the avatar is used as the picture address and the first and last names are
        // passed as empty strings. Failure shows a Weibo error toast, and cancel shows nothing.
        weiboHelper.requestUserInfo(new WeiboShare.UserInfoCallback() {
            @Override
            public void onSuccess(String id, String name, String avatar) {
                submitSocialLogin("WB", name, id, avatar, "", "");
            }

            @Override
            public void onFailure() {
                Toast.makeText(LoginActivity.this, getString(R.string.error_weibo), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void loginQQ() {
        // Follows the Weibo flow: on success the avatar becomes the picture address and the names
        // are empty. An error shows a Tencent error toast, and cancel shows nothing.
        qqHelper.login(new QqLogin.QqLoginCallback() {
            @Override
            public void onLoginSuccess(String id, String name, String avatar) {
                submitSocialLogin("QQ", name, id, avatar, "", "");
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginError() {
                Toast.makeText(LoginActivity.this, getString(R.string.error_tencent), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows submitSocialLogin, with these differences: it sends analytics on success, treats a
     * null regStatus like CR, handles BS, sets flow type "L", passes no name extras and never
     * stores social fields.
     */
    private void loginWithEmail(String emailAddress, String password) {

        // Clear previously stored login data
        getAppState().setSocialId("");
        // These are cleared so that a member who logs in by email does not keep the social
        // picture, name or platform from an earlier social login.
        getUserManager().setSocialPicture(null);
        getUserManager().setSocialName(null);
        getUserManager().setSocialPlatform(null);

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
                    public void onSuccess(final BaseResponse response, String errorMessage) {
                        dismissProgress();
                        final MemberResponse memberResponse = (MemberResponse) response;
                        if (memberResponse.result != null) {
                            getUserManager().setMember(memberResponse.result);

                            // The btn_login event is sent only after the server returns a member,
                            // not when the button is tapped.
                            AnalyticsTracker.getInstance(LoginActivity.this).newEvent()
                                    .setAction("Click")
                                    .setCategory("Member")
                                    .setLabel("btn_login")
                                    .setDeviceId(getRegionStore().getRegionCode())
                                    .setUserProfile(getUserProfile())
                                    .setMemberStatus(getAppState().getDataPlan())
                                    .setLanguage(getLanguage())
                                    .send();

                            if(memberResponse.result.emailUpdated) {
                                showDialog(null, getString(R.string.register_member_change_email) + " " + memberResponse.result.email, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // A null regStatus is checked first so that the equals
                                        // calls after it never run on null. A null status opens
                                        // the main screen, just as CR does.
                                        if(memberResponse.result.regStatus == null) {
                                            MainActivity.start(LoginActivity.this, true, null);
                                        } else if(memberResponse.result.regStatus.equals("CR")) {
                                            MainActivity.start(LoginActivity.this, true, null);
                                        } else if (memberResponse.result.regStatus.equals("EP")) {
                                            if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                                getUserManager().setEmail(memberResponse.result.email);
                                            }
                                            Intent intent = new Intent(LoginActivity.this, com.talvaro.main.login.ForgetPWPasswordActivity.class);
                                            startActivity(intent);
                                        } else if(memberResponse.result.regStatus.equals("BS")) {
                                            Intent intent = new Intent(LoginActivity.this, BundleSocialActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, false);
                            } else {
                                if (memberResponse.result.regStatus == null) {
                                    MainActivity.start(LoginActivity.this, true, null);
                                } else if (memberResponse.result.regStatus.equals("CR")) {
                                    MainActivity.start(LoginActivity.this, true, null);
                                } else if (memberResponse.result.regStatus.equals("FF")) {
                                    // FF opens RegisterMemberActivity with no name extras, because
                                    // an email login has no social names.
                                    showDialog(null, getString(R.string.login_migrate), new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                            if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                                getUserManager().setEmail(memberResponse.result.email);
                                            }
                                            Intent intent = new Intent(LoginActivity.this, RegisterMemberActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false);
                                } else if (memberResponse.result.regStatus.equals("VE")) {
                                    showDialog(null, getString(R.string.login_migrate), new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                            // Flow type "L" marks a VE confirmation that came from
                                            // an email login; the social path sets "R" instead.
                                            getAppState().setFlowType("L");
                                            if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                                getUserManager().setEmail(memberResponse.result.email);
                                            }
                                            Intent intent = new Intent(LoginActivity.this, RegisterEmailActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false);
                                } else if (memberResponse.result.regStatus.equals("EP")) {
                                    if(memberResponse.result.email != null && !memberResponse.result.email.equals("")) {
                                        getUserManager().setEmail(memberResponse.result.email);
                                    }
                                    Intent intent = new Intent(LoginActivity.this, ForgetPWPasswordActivity.class);
                                    startActivity(intent);
                                } else if(memberResponse.result.regStatus.equals("BS")) {
                                    // BS with no email change opens BundleSocialActivity directly.
                                    // Any status not listed here leaves the user on this screen
                                    // with the member already stored.
                                    Intent intent = new Intent(LoginActivity.this, BundleSocialActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        dismissProgress();
                        // Same error handling as the social path: the server message when it has
                        // text, otherwise the generic error string.
                        if (message != null && message.length() > 0) {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the default behaviour only.
        super.onBackPressed();

    }
}
