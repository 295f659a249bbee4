package com.talvaro.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.talvaro.helper.PushManager2;

/**
 * Receives the push messages that Google's push service delivers and shows each as a notification
 * that opens the app on the message's action link.
 */
public class GcmMessageListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        PushManager2.getInstance(getApplicationContext())
                .showNotification(data.getString("message"), data.getString("description"), data.getString("action"));
    }
}
