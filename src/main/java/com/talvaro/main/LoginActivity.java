/*
 * Signs a user in either with email and password, or through a Facebook, Weibo or QQ login. Every
 * route ends in loginActionToServer, which posts the email, password, registration type and
 * registration id to the server. On success it stores the returned user app-wide, logs a Flurry
 * event and opens HomePageActivity in a fresh task. Social routes send an empty email and
 * password, with the platform's user id as registrationId, while email login sends "-1". One
 * ProgressDialog, pd, is shown during a request and dismissed by whichever callback ends it.
 */
package com.talvaro.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.helper.iSimFacebook;
import com.talvaro.model.receivefromserver.TalvaRoUser;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Receives Facebook session changes passed through the iSimFacebook helper.
     */
    SessionStatusCallback fbcallback = new SessionStatusCallback();
    iSimFacebook facebook;
    Tencent mTencent;
    /**
     * Shared by qqLogin and by handleLoginData in onActivityResult, so both report to doComplete.
     */
    BaseUiListener loginListener = new BaseUiListener();
    ProgressDialog pd;
    /**
     * Last platform user id received; initData resets it to empty.
     */
    String socialNetworkPlatformID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initData(savedInstanceState);
        loginAccountText();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper keep its session state when the activity is recreated.
        if(facebook != null)
            facebook.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Tencent login request and result codes
        if (requestCode == 10100) {
            // A matching result is handed to handleLoginData, which reports through loginListener.
            // pd is dismissed for any result code; other request codes go to the Facebook helper.
            if (resultCode == 10101) {
                mTencent.handleLoginData(data, loginListener);
            }
            if(pd != null)
                pd.dismiss();
        } else {
            if(facebook != null)
                facebook.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the screen without signing in.
     */
    public void cancelAction(View v){
        this.finish();
    }

    public void loginAction(View v){
        // Checks run in order: empty email, invalid email, empty password, then password length
        // outside 6 to 12. The first failure shows a toast and nothing is sent, so both a
        // 5-character and a 13-character password get error_password_too_short.
        if(((EditText)findViewById(R.id.userText)).getText() == null || ((EditText)findViewById(R.id.userText)).getText().toString().equals(""))
            Toast.makeText(this, getString(R.string.inputEmail), Toast.LENGTH_SHORT).show();
        else if(!HelperFunction.isEmailValid(((EditText)findViewById(R.id.userText)).getText().toString()))
            Toast.makeText(this, getString(R.string.invalidEmail), Toast.LENGTH_SHORT).show();
        else if(((EditText)findViewById(R.id.account_reg_pw)).getText() == null || ((EditText)findViewById(R.id.account_reg_pw)).getText().toString().equals(""))
            Toast.makeText(this, getString(R.string.inputPassword), Toast.LENGTH_SHORT).show();
        else if(((EditText)findViewById(R.id.account_reg_pw)).getText().toString().length() < 6 || ((EditText)findViewById(R.id.account_reg_pw)).getText().toString().length() > 12)
            Toast.makeText(this, getString(R.string.error_password_too_short), Toast.LENGTH_SHORT).show();
        else{
            // Shown before the request; both callbacks in loginActionToServer dismiss it.
            pd = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading));
            ((TextView)findViewById(R.id.textHint)).setText("");
            findViewById(R.id.errorHint1).setVisibility(View.GONE);
            findViewById(R.id.errorHint2).setVisibility(View.GONE);
            String email = ((EditText)findViewById(R.id.userText)).getText().toString();
            String password = ((EditText)findViewById(R.id.account_reg_pw)).getText().toString();
            // Email login has no platform id, so "-1" is sent as registrationId.
            loginActionToServer(email, password, "email","-1");
        }
    }

    public void loginActionToServer(final String email, final String password, final String regType, final String regId){
        RequestParams rp = new RequestParams();
        rp.put("email", email);
        rp.put("password", password);
        rp.put("registrationType", regType);
        rp.put("registrationId", regId);
        // The four values go both into the request params and, joined with "/", into the final
        // argument.
        NetworkConnect.postWithEncryption(rp, "/client/login", new ConnectionResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                // The user is stored app-wide before HomePageActivity starts, so the home screen
                // can read it.
                TalvaRoApplication.user = (TalvaRoUser) obj;
                if(pd != null)
                    pd.dismiss();
                addFlurry(email,regType,regId);
                Intent redirectHome = new Intent(LoginActivity.this, HomePageActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so Back does not
                // return to this login screen.
                redirectHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(redirectHome);
            }

            @Override
            public void onFailure(String errorTitle, String errorMsg) {
                if(pd != null)
                    pd.dismiss();
                // The server's message is shown and the user stays on this screen to retry.
                Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }, email + "/" + password + "/" + regType + "/" + regId);
    }

    public void initData(Bundle savedInstanceState){
        socialNetworkPlatformID = "";
        // Created with the saved state, so an existing Facebook session can be restored.
        facebook = new iSimFacebook(LoginActivity.this, fbcallback,savedInstanceState);
        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
        // The QQ button is hidden when this device does not support Tencent single sign-on.
        if(!mTencent.isSupportSSOLogin(LoginActivity.this))
            ((Button)findViewById(R.id.qqIcon)).setVisibility(View.GONE);
    }

    public void loginAccountText(){

    }

    public void sinaLogin(View v){
        WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWeiboAuth.anthorize(new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException exception) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Only a valid token goes on, with its uid as registrationId; errors and cancel do
                // nothing.
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);

                if (mAccessToken.isSessionValid()) {
                    socialNetworkPlatformID = mAccessToken.getUid();
                    loginActionToServer("", "", "sina",socialNetworkPlatformID);

                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void qqLogin(View v) {
        // The result comes back through onActivityResult, handleLoginData and then loginListener.
        mTencent.login(this, "all", loginListener);
    }

    public void facebookLogin(View v){
        if(facebook != null)
            facebook.login();
    }

    private class SessionStatusCallback implements Session.StatusCallback
    {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception)
        {
            // Reacts to every state except OPENING, CLOSED_LOGIN_FAILED and CLOSED. Each
            // qualifying callback fetches the profile again and sends a login request.
            if (!state.equals(SessionState.OPENING) && !state.equals(SessionState.CLOSED_LOGIN_FAILED) && !state.equals(SessionState.CLOSED))
            {
                // A dialog is created only if none exists; otherwise the existing one is shown
                // again.
                if(pd == null)
                    pd = ProgressDialog.show(LoginActivity.this, getString(R.string.loading), getString(R.string.loading));
                pd.show();
                facebook.getUserProfile(new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if(pd != null)
                            pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.error_fb_getuser_info),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if(pd != null)
                            pd.dismiss();
                        try {
                            // The Facebook profile "id" becomes registrationId. A missing field
                            // throws JSONException, so no login request is sent, and pd is already
                            // dismissed.
                            socialNetworkPlatformID = response.getString("id");
                            if(GlobalSettings.debugMsg)
                                Log.e("","response = "+ response);
                            loginActionToServer("", "", "facebook",socialNetworkPlatformID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // Tencent delivers the response as a JSONObject here.
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {
            // A null response sends nothing; onActivityResult has already dismissed pd.
            if(values != null){
                // The open id comes from the Tencent client's token, not from the response
                // contents.
                String accessToken = mTencent.getQQToken().getOpenId();
                socialNetworkPlatformID = accessToken;
                if(GlobalSettings.debugMsg)
                    Log.e("","accessToken received");
                loginActionToServer("", "", "tencent",socialNetworkPlatformID);
            }
        }
        @Override
        public void onError(UiError e) {
            // Error and cancel only close the dialog; no login request is made.
            if(pd != null)
                pd.dismiss();
        }
        @Override
        public void onCancel() {
            if(pd != null)
                pd.dismiss();
        }
    }

    /**
     * Logs a Flurry "Login" event with the same login values and the Android version.
     */
    public void addFlurry(String email,String registrationType,String registrationId){

        Map<String, String> mapData = new HashMap<>();
        mapData.put("email", email);
        mapData.put("registrationType", registrationType);
        mapData.put("registrationId", registrationId);
        // For example, Build.VERSION.RELEASE "9" gives "Android 9".
        mapData.put("OS Version","Android "+Build.VERSION.RELEASE);
        // userID is added only when a user is stored with a positive id.
        if(TalvaRoApplication.user != null && TalvaRoApplication.user.userId > 0)
            mapData.put("userID", "" + TalvaRoApplication.user.userId);

        FlurryAgent.logEvent("Login", mapData);
    }
}
