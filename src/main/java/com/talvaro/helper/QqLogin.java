/*
 * Signs a user in with the QQ SDK and fetches their nickname and avatar. login stores the
 * callback, clears any session and starts the SDK flow; the hosting activity must forward
 * onActivityResult so results reach QqLoginListener. The listener reads openid and access_token,
 * requests the profile from the public QQ graph endpoint through NetworkHelper.sendRequest, and
 * reports success, error or cancel to the stored callback.
 */
package com.talvaro.helper;

import android.app.Activity;
import android.content.Intent;

import com.talvaro.TalvaRoApplication;
import com.talvaro.api.response.BaseResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin {
    Activity activity;
    Tencent tencent;
    QqLoginCallback callback;

    public QqLogin(Activity activity) {
        this.activity = activity;
        // The same app id string is also sent as oauth_consumer_key in the profile URL, so both
        // places change together.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * Serves only as endPointUrl, which sendRequest ignores here because signing is off.
     */
    private static String getUserInfoApiUrl() {
        return AppPreferences.getInstance(TalvaRoApplication.appContext).getServerDomain() + "/ISSAPI";
    }

    public boolean isSsoSupported() {
        return tencent.isSupportSSOLogin(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fresh listener reports to the callback from the latest login, so login must have run
        // first; otherwise the callback is null.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QqLoginListener());
    }

    public void login(QqLoginCallback callback) {
        this.callback = callback;
        tencent.logout(activity);
        tencent.login(activity, "all", new QqLoginListener());
    }

    class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                if (o instanceof JSONObject) {
                    final JSONObject jsonObject = (JSONObject) o;

                    // A missing openid or access_token makes getString throw, which the outer
                    // catch turns into onLoginError.
                    final String openId = jsonObject.getString("openid");
                    String access_token = jsonObject.getString("access_token");

                    String url = "https://graph.qq.com/user/get_user_info" +
                            "?oauth_consumer_key=" + "YOUR_QQ_APP_ID" +
                            "&access_token=" + access_token +
                            "&openid=" + openId +
                            "&format=json";

                    // Passing a null response class makes onSuccess receive the raw JSON text with
                    // no resultCode check.
                    NetworkHelper.sendRequest(activity,
                            url,
                            false,
                            getUserInfoApiUrl(),
                            null,
                            new NetworkHelper.ResponseCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(BaseResponse response, String jsonResult) {
                                    try {
                                        JSONObject j = new JSONObject(jsonResult);
                                        // Both keys are required, since getString throws on a
                                        // missing one; an empty nickname also fails, e.g.
                                        // {"nickname":"","figureurl_qq_1":"x"} gives onLoginError.
                                        String nickname = j.getString("nickname");
                                        String avatarUrl = j.getString("figureurl_qq_1");

                                        if (nickname != null && nickname.length() != 0) {
                                            callback.onLoginSuccess(openId, nickname, avatarUrl);
                                        } else {
                                            callback.onLoginError();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onLoginError();
                                    }
                                }

                                @Override
                                public void onError(String message, int errorCode) {
                                    callback.onLoginError();
                                }
                            });
                } else {
                    callback.onLoginError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onLoginError();
            }
        }

        @Override
        public void onError(UiError uiError) {
            callback.onLoginError();
        }

        @Override
        public void onCancel() {
            // A user cancel reaches onLoginCancel, not onLoginError.
            callback.onLoginCancel();
        }
    }

    public interface QqLoginCallback {
        public void onLoginError();

        public void onLoginSuccess(String openId, String nickname, String avatarUrl);

        public void onLoginCancel();
    }
}
