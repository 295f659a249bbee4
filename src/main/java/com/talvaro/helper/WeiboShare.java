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
    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    private com.sina.weibo.sdk.a.b_2 accessToken;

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
        com.sina.weibo.sdk.f.d.a();
    }

    private void authorize(final AuthCallback callback) {
        com.sina.weibo.sdk.a.a_2 auth = new com.sina.weibo.sdk.a.a_2(activity,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write"); //Weibo Scope here
        ssoHandler = new com.sina.weibo.sdk.a.a.a_2(activity,auth);
        ssoHandler.a(new com.sina.weibo.sdk.a.c() {
            @Override
            public void a() {
                callback.onCancel();
            }

            @Override
            public void a(com.sina.weibo.sdk.c.c e) {
                e.printStackTrace();
                callback.onError();
            }
            @Override
            public void a(Bundle bundle) {
                accessToken = com.sina.weibo.sdk.a.b_2.a(bundle);
                if (accessToken.a()) {
                    callback.onSuccess(accessToken.c(), accessToken.b());
                } else {
                    callback.onError();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    public void shareText(final String text, String imageUrl, final ShareCallback callback) {

        final com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();

        TextObject mediaObject = new TextObject();
        if( text != null )
            mediaObject.g = text;
        if(mediaObject.a())
            message.a = mediaObject;

        if(imageUrl != null && imageUrl.length() > 0)
        {
            Target simpleTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ImageObject imageObject = new ImageObject();

                    imageObject.b(BitmapScaler.scaleToFit(bitmap, 512, 512));
                    if(imageObject.a())
                        message.c = imageObject;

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
            Picasso.with(activity).load(imageUrl).into(simpleTarget);
        }else{
            callback.onFailure();
        }
    }

    public void shareWebpage(final String text, final String url, final ShareCallback callback) {

        com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();

        TextObject mediaObject = new TextObject();
        if( text != null )
            mediaObject.g = text;
        if(mediaObject.a())
            message.a = mediaObject;

        WebpageObject webpageObject = new WebpageObject();
        webpageObject.d_3 = text;
        webpageObject.a = url;
        webpageObject.e = url;
        webpageObject.c = com.sina.weibo.sdk.f.k.a();

        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
        image = BitmapScaler.scaleToFit(image, 100, 100);
        webpageObject.a(image);

        if (webpageObject.a())
            message.c = webpageObject;

        shareMessage(message, callback);
    }
    private void shareMessage(final com.sina.weibo.sdk.api.b_2 message, final ShareCallback callback) {
        com.sina.weibo.sdk.a.a_2 auth = new com.sina.weibo.sdk.a.a_2(activity,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write"); //Weibo Scope here

        com.sina.weibo.sdk.api.a.d mWeiboShareAPI = com.sina.weibo.sdk.api.a.j.a(activity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.a();
        com.sina.weibo.sdk.api.a.f request = new com.sina.weibo.sdk.api.a.f();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = message;
        mWeiboShareAPI.a(activity, request, auth, null,
                new com.sina.weibo.sdk.a.c() {
                    @Override
                    public void a() {
                        callback.onCancel();
                    }

                    @Override
                    public void a(com.sina.weibo.sdk.c.c e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }

                    @Override
                    public void a(Bundle data) {
                        callback.onSuccess();
                    }
                });
    }

    public void requestUserInfo(final UserInfoCallback callback) {
        if(accessToken != null && accessToken.a()) {
            fetchUserInfo(callback);
        }else{
            authorize(new AuthCallback() {
                @Override
                public void onSuccess(String accessToken, String uid) {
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

    private void fetchUserInfo(final UserInfoCallback callback) {
        com.sina.weibo.sdk.d.b_2 userInfo=new com.sina.weibo.sdk.d.b_2(activity, "YOUR_WEIBO_APP_KEY",accessToken);
        userInfo.a(Long.parseLong(accessToken.b()), new com.sina.weibo.sdk.net.e() {
            @Override
            public void a(com.sina.weibo.sdk.c.c e) {
                e.printStackTrace();
                callback.onFailure();
            }

            @Override
            public void a(String response) {
                if (!TextUtils.isEmpty(response)) {
                    com.sina.weibo.sdk.d.a.a_2 u = com.sina.weibo.sdk.d.a.a_2.a(response);

                    callback.onSuccess(accessToken.b(), u.d, u.j);
                }else{
                    callback.onFailure();
                }
            }
        });
    }
}
