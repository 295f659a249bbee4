package com.talvaro.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talvaro.helper.PushManager2;

import java.io.IOException;

/**
 * Started by SplashActivity where Google Play services are present. Gets the push token of this
 * install and hands it to PushManager2 with push type "G". Only Baidu ("B") has a push user id, so
 * the alias stays null.
 */
public class GcmRegistrationIntentService extends IntentService {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GcmRegistrationIntentService() {
        super("GcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String token = InstanceID.getInstance(this)
                    .getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // registerDevice calls the server through NetworkHelper, which answers on the calling
            // thread's Looper. This worker thread ends with the intent, so the main thread does it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PushManager2 pushManager = PushManager2.getInstance(getApplicationContext());
                    pushManager.savePushInfo("G", token, null);
                    pushManager.registerDevice();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
