/*
 * Lets a member link a Facebook, Weibo or QQ account to the current profile, or skip linking and
 * go to the home screen. Each platform button stores its key in currentPlatform and starts that
 * platform's sign-in through its helper. Every successful sign-in ends in bindSocialAccount, which
 * sends the social id and name with the profile's mid to the server. currentPlatform survives
 * recreation through the saved instance state and decides which helper receives onActivityResult,
 * so it has to be set before any sign-in screen opens. When the server confirms the bind, the
 * social picture, name and platform are stored in the user manager and the home screen starts.
 */
package com.talvaro.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.QqLogin;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.WeiboShare;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.main.home.MainActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

public class BundleSocialActivity extends CustomActionBarActivity implements TextSupplier {

    private LinearLayout layoutFacebook;
    private LinearLayout layoutWeibo;
    private LinearLayout layoutQq;
    private Button skipButton;
    /**
     * Key of the platform whose sign-in was started last. It is null until a platform button is
     * tapped or a saved state restores it, and onActivityResult compares it with the three keys
     * below.
     */
    private String currentPlatform;

    /**
     * Short keys sent to the server as the bind's platform and used to route activity results. The
     * three values must stay distinct so that the equals chain in onActivityResult picks exactly
     * one helper.
     */
    private String platformFacebook = "FB";
    private String platformWeibo = "WB";
    private String platformQq = "QQ";

    /**
     * Platform helpers created in onCreate. The Facebook instance is fetched again with this
     * activity in every onResume.
     */
    SimpleFacebook facebook;
    WeiboShare weiboHelper;
    QqLogin tencentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without preserved memory the app restarts and the rest of setup is skipped, so no view,
        // helper or listener is set on that path.
        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }

        setContentView(R.layout.bundle_social_activity);

        // Restores the platform key so that a result arriving after the activity was recreated
        // still reaches the helper that started the sign-in.
        if (savedInstanceState != null) {
            currentPlatform = savedInstanceState.getString("currentPlatform");
        }

        layoutFacebook = (LinearLayout) findViewById(R.id.bundle_social_fb);
        layoutWeibo = (LinearLayout) findViewById(R.id.bundle_social_wb);
        layoutQq = (LinearLayout) findViewById(R.id.bundle_social_qq);
        skipButton = (Button) findViewById(R.id.bundle_social_skip);

        weiboHelper = new WeiboShare(this);
        tencentHelper = new QqLogin(this);
        facebook = SimpleFacebook.getInstance(this);

        // QQ is offered only when its helper reports single sign-on support. Otherwise the row is
        // hidden and loginQq can't be reached from this screen.
        if (!tencentHelper.isSsoSupported()) {
            layoutQq.setVisibility(View.GONE);
        }
        // clear memory
        getUserManager().clear();

        // Setup click event for facebook
        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before logout and login so that the result of the Facebook login screen is
                // routed to the Facebook instance.
                currentPlatform = platformFacebook;
                // logout
                facebook.logout(new OnLogoutListener() {

                    @Override
                    public void onLogout() {
                        AnalyticsTracker.getInstance(BundleSocialActivity.this).newEvent()
                                .setAction("Click")
                                .setCategory("Member")
                                .setLabel("btn_facebook")
                                .setUserProfile(getUserProfile())
                                .setTrackingInfo(getAppState().getDataPlan())
                                .setLanguage(getLanguage())
                                .setDeviceId(getRegionStore().getRegionCode())
                                .send();

                        // login
                        facebook.login(loginListener);
                    }

                });
            }
        });

        layoutWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker.getInstance(BundleSocialActivity.this).newEvent()
                        .setAction("Click")
                        .setCategory("Member")
                        .setLabel("btn_weibo")
                        .setUserProfile(getUserProfile())
                        .setTrackingInfo(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();

                // The key is set after the click event and before navigateBack, which starts the
                // Weibo user-info request whose result may come back through onActivityResult.
                currentPlatform = platformWeibo;
                navigateBack();
            }
        });

        layoutQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one sends no click event before starting the QQ
                // login.
                currentPlatform = platformQq;
                loginQq();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance(BundleSocialActivity.this).newEvent()
                        .setAction("Click")
                        .setCategory("Member")
                        .setLabel("btn_skip")
                        .setUserProfile(getUserProfile())
                        .setTrackingInfo(getAppState().getDataPlan())
                        .setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();
                // Skipping goes home without binding anything. finish is called here because the
                // back key does nothing on this screen.
                MainActivity.start(BundleSocialActivity.this, true, null);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        // The screen event is sent on every resume, before super.onResume.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenGroup("Registration")
                .setScreenName("Social Linkage")
                .send();

        super.onResume();
        // Fetches the Facebook instance again with this activity each time the activity resumes.
        facebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putString("currentPlatform", currentPlatform);
    }

    /**
     * Left empty so the back key does nothing. The user leaves this screen only by linking an
     * account or tapping skip.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the helper of the last chosen platform, and a key matching none
        // of the three forwards nothing. currentPlatform must be non-null when a result arrives.
        if (currentPlatform.equals(platformFacebook)) {
            facebook.onActivityResult(requestCode, resultCode, data);

        } else if (currentPlatform.equals(platformWeibo)) {
            weiboHelper.onActivityResult(requestCode, resultCode, data);

        } else if (currentPlatform.equals(platformQq)) {
            tencentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region facebook login
    /**
     * Facebook Login Listener
     */
    OnLoginListener loginListener = new OnLoginListener() {

        // After login, requests only the id and name fields of the profile. The profile listener
        // then derives the picture URL and binds the account.
        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            Profile.Properties properties = new Profile.Properties.Builder()
                    .add("id")
                    .add("name")
                    .build();

            OnProfileListener profileListener = new OnProfileListener() {
                @Override
                public void onComplete(Profile profile) {
                    handleProfile(profile);
                }

                @Override
                public void onException(Throwable throwable) {
                    Toast.makeText(BundleSocialActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
                }

                public void handleProfile(Profile profile) {
                    // The picture address is the Graph API picture path for the profile id with
                    // type=large. For example, id 123 gives the path 123/picture?type=large.
                    final String pictureUrl = "https://graph.facebook.com/" + profile.getId() + "/picture?type=large";
                    bindSocialAccount(platformFacebook, profile.getName(), profile.getId(), pictureUrl);
                }
            };

            facebook.getProfile(properties, profileListener);
        }

        // A cancelled login does nothing and leaves the user on this screen.
        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(String reason) {
            // The reason is always logged, but the toast is skipped when the reason contains
            // "cancel" in any letter case. For example, "User Canceled" shows no toast.
            logEvent(reason);
            if (!reason.toLowerCase().contains("cancel")) {
                Toast.makeText(BundleSocialActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onException(Throwable throwable) {
            Toast.makeText(BundleSocialActivity.this, getString(R.string.error_fb), Toast.LENGTH_SHORT).show();
        }
    };
    //endregion

    /**
     * Call api to bind the social account
     *
     * @param platform   Social platform
     * @param name       Social name
     * @param userId     Social id
     * @param pictureUrl Profile picture URL
     */
    private void bindSocialAccount(final String platform, final String name, String userId, final String pictureUrl) {
        // Sends the social id, name and platform along with the current profile's mid.
        // getUserProfile() must return a profile here, because its mid is read while the call is
        // being built. onStart does nothing.
        ApiClient.bindSocialAccount(this, getLanguage(), userId, name, getUserProfile().mid, platform, new NetworkHelper.ResponseCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseResponse result, String message) {
                dismissProgress();
                // The social picture, name and platform are stored only after the server confirms
                // the binding. MainActivity.start also finishes this screen.
                getUserManager().setSocialPicture(pictureUrl);
                getUserManager().setSocialName(name);
                getUserManager().setSocialPlatform(platform);

                MainActivity.start(BundleSocialActivity.this, true, null);
            }

            @Override
            public void onError(String errorString, int errorCode) {
                // Shows the server's message when it is non-empty, or the generic error text
                // otherwise. Nothing is stored, and the user stays on this screen and can pick a
                // platform again.
                dismissProgress();

                if (errorString != null && errorString.length() > 0) {
                    Toast.makeText(BundleSocialActivity.this, errorString, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(BundleSocialActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //region weibo login

    /**
     * Requests the Weibo user info and binds the account
     */
    public void navigateBack() {

        // Asks Weibo for the user's id, screen name and picture URL, then binds them under the
        // Weibo key. A failure shows a toast and a cancel does nothing.
        weiboHelper.requestUserInfo(new WeiboShare.UserInfoCallback() {
            @Override
            public void onSuccess(String userId, String screenName, String pictureUrl) {
                bindSocialAccount(platformWeibo, screenName, userId, pictureUrl);
            }

            @Override
            public void onFailure() {
                Toast.makeText(BundleSocialActivity.this, getString(R.string.error_weibo), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    //endregion

    //region tencent qq login

    /**
     * Logs in with Tencent QQ and binds the account
     */
    public void loginQq() {
        // Starts the QQ login and, on success, binds the returned id, nickname and picture under
        // the QQ key. An error shows a toast and a cancel does nothing.
        tencentHelper.login(new QqLogin.QqLoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String nickname, String pictureUrl) {
                bindSocialAccount(platformQq, nickname, userId, pictureUrl);
            }

            @Override
            public void onLoginError() {
                Toast.makeText(BundleSocialActivity.this, getString(R.string.error_tencent), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoginCancel() {

            }
        });
    }
    //endregion

    @Override
    public String getText() {
        // Returns the same screen name that onResume reports.
        return "Social Linkage";
    }
}
