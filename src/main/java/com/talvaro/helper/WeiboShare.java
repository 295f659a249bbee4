/*
 * Wraps the Sina Weibo SDK to share text, an image or a web link and to fetch the signed-in user's
 * name and avatar. Every share ends in shareMessage, which sends a multi-message request with
 * fresh auth info each time. User info needs an access token: requestUserInfo reuses one stored by
 * an earlier authorize or runs SSO authorization first, and the host activity must forward
 * onActivityResult here for that flow to finish. Results come back through the three callback
 * interfaces.
 */
package com.talvaro.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvaro.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class WeiboShare {

    private Activity activity;
    /**
     * Kept so onActivityResult can pass results to the SSO flow started by authorize; null before
     * the first authorization.
     */
    private com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;
    /**
     * Set when authorization completes and reused by requestUserInfo and fetchUserInfo while its
     * session stays valid.
     */
    private com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken;
    /**
     * Picasso holds only a weak reference to a Target, so this field keeps the pending image
     * target alive until its bitmap callback runs.
     */
    private Target shareTarget;

    public interface ShareCallback {
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    public interface AuthCallback {
        void onSuccess(String accessToken, String uid);
        void onCancel();
        void onError();
    }

    public interface UserInfoCallback {
        void onSuccess(String uid, String username, String profileImageUrl);
        void onFailure();
        void onCancel();
    }

    public WeiboShare(Activity activity) {
        this.activity = activity;
        com.sina.weibo.sdk.utils.LogUtil.enableLog();
    }

    private void authorize(final AuthCallback callback) {
        // The last argument is a comma-separated scope list; shareMessage builds the same
        // AuthInfo.
        com.sina.weibo.sdk.auth.AuthInfo auth = new com.sina.weibo.sdk.auth.AuthInfo(activity,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write"); //Weibo Scope here
        ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activity,auth);
        ssoHandler.authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                e.printStackTrace();
                callback.onError();
            }
            @Override
            public void onComplete(Bundle bundle) {
                // The token is stored in the field before the callback fires, so fetchUserInfo can
                // read it from there.
                accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(bundle);
                // A parsed but invalid session is reported as an error, not a cancel.
                if (accessToken.isSessionValid()) {
                    callback.onSuccess(accessToken.getToken(), accessToken.getUid());
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * The SSO result reaches the listener set up in authorize only through this call, so the host
     * activity must forward its own onActivityResult here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void shareText(final String text, String imageUrl, final ShareCallback callback) {

        final com.sina.weibo.sdk.api.WeiboMultiMessage message = new com.sina.weibo.sdk.api.WeiboMultiMessage();

        TextObject mediaObject = new TextObject();
        // The text object is attached only when checkArgs accepts it; otherwise the message goes
        // out without text.
        if( text != null )
            mediaObject.text = text;
        if(mediaObject.checkArgs())
            message.textObject = mediaObject;

        // With an image URL, sending waits for Picasso to deliver the bitmap, scaled to fit 512 by
        // 512; if the load fails, onFailure is called and nothing is sent, text included.
        if(imageUrl != null && imageUrl.length() > 0)
        {
            Target simpleTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ImageObject imageObject = new ImageObject();

                    imageObject.setImageObject(BitmapScaler.scaleToFit(bitmap, 512, 512));
                    if(imageObject.checkArgs())
                        message.mediaObject = imageObject;

                    shareMessage(message, callback);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    callback.onFailure();
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
            shareTarget = simpleTarget;
            Picasso.with(activity).load(imageUrl).into(simpleTarget);
        }else{
            // Without an image the message is sent at once.
            shareMessage(message, callback);
        }
    }

    public void shareWebpage(final String text, final String url, final ShareCallback callback) {

        com.sina.weibo.sdk.api.WeiboMultiMessage message = new com.sina.weibo.sdk.api.WeiboMultiMessage();

        TextObject mediaObject = new TextObject();
        if( text != null )
            mediaObject.text = text;
        if(mediaObject.checkArgs())
            message.textObject = mediaObject;

        WebpageObject webpageObject = new WebpageObject();
        // The text doubles as page title and the URL as description; the thumbnail is the app icon
        // scaled to fit 100 by 100.
        webpageObject.title = text;
        webpageObject.actionUrl = url;
        webpageObject.description = url;
        // A fresh GUID per share identifies this web object.
        webpageObject.identify = com.sina.weibo.sdk.utils.Utility.generateGUID();

        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
        image = BitmapScaler.scaleToFit(image, 100, 100);
        webpageObject.setThumbImage(image);

        if (webpageObject.checkArgs())
            message.mediaObject = webpageObject;

        shareMessage(message, callback);
    }
    private void shareMessage(final com.sina.weibo.sdk.api.WeiboMultiMessage message, final ShareCallback callback) {
        com.sina.weibo.sdk.auth.AuthInfo auth = new com.sina.weibo.sdk.auth.AuthInfo(activity,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write"); //Weibo Scope here

        com.sina.weibo.sdk.api.share.IWeiboShareAPI mWeiboShareAPI = com.sina.weibo.sdk.api.share.WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest request = new com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as this request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // Cancel, SDK exception and completion map to onCancel, onFailure and onSuccess.
        mWeiboShareAPI.sendRequest(activity, request, auth, null,
                new com.sina.weibo.sdk.auth.WeiboAuthListener() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete(Bundle data) {
                        callback.onSuccess();
                    }
                });
    }

    public void requestUserInfo(final UserInfoCallback callback) {
        // A still-valid stored token skips authorization; otherwise authorize runs first and
        // fetchUserInfo follows only on its success.
        if(accessToken != null && accessToken.isSessionValid()) {
            fetchUserInfo(callback);
        }else{
            authorize(new AuthCallback() {
                @Override
                public void onSuccess(String accessToken, String uid) {
                    // fetchUserInfo reads the token from the field that authorize just set, not
                    // from these parameters.
                    fetchUserInfo(callback);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Requires accessToken to be set; it is reached only through requestUserInfo once a valid
     * session exists. The uid string is parsed as a long for the lookup, and an empty response is
     * reported as a failure.
     */
    private void fetchUserInfo(final UserInfoCallback callback) {
        com.sina.weibo.sdk.openapi.UsersAPI userInfo=new com.sina.weibo.sdk.openapi.UsersAPI(activity, "YOUR_WEIBO_APP_KEY",accessToken);
        userInfo.show(Long.parseLong(accessToken.getUid()), new com.sina.weibo.sdk.net.RequestListener() {
            @Override
            public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                e.printStackTrace();
                callback.onFailure();
            }

            @Override
            public void onComplete(String response) {
                if (!TextUtils.isEmpty(response)) {
                    com.sina.weibo.sdk.openapi.models.User u = com.sina.weibo.sdk.openapi.models.User.parse(response);

                    callback.onSuccess(accessToken.getUid(), u.name, u.profile_image_url);
                }else{
                    callback.onFailure();
                }
            }
        });
    }
}
