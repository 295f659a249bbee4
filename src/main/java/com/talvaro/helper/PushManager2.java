/*
 * Keeps one process-wide holder for a user id, push token and alias, registers them with the
 * server, and shows push notifications. savePushInfo fills the fields and persists only the token;
 * registerDevice sends language, region and the fields through ApiClient once an access token
 * exists, and ignores the result. showNotification builds a notification with a custom layout
 * whose tap restarts the app at SplashActivity, carrying the action as the "uriScheme" extra.
 */
package com.talvaro.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.talvaro.R;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.main.SplashActivity;

public class PushManager2 {
    /**
     * Shared by every notification and reset to 0 in each new process; notify with an id already
     * on screen replaces that notification.
     */
    private static int notificationId = 0;
    private String userId;
    private String pushToken;
    private static PushManager2 instance;
    private String pushAlias;
    private Context context;

    /**
     * The first Context given is kept for the life of the process; later arguments are ignored.
     */
    public static PushManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager2(context);
        }
        return instance;
    }

    private PushManager2(Context context) {
        this.context = context;
    }

    /**
     * userId and pushAlias live only in memory, so after a restart registerDevice sends nothing
     * until savePushInfo runs again.
     */
    public void savePushInfo(String userId, String pushToken, String pushAlias) {
        this.userId = userId;
        this.pushToken = pushToken;
        this.pushAlias = pushAlias;

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pushToken", this.pushToken)
                .commit();
    }

    public String getPushToken() {
        // The stored token wins; the in-memory one is returned only when preferences hold the
        // empty default. registerDevice reads the field, not this method.
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("pushToken", "");

        if (token.equals("")) {
            return pushToken;
        } else {
            return token;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getPushAlias() {
        return pushAlias;
    }

    public void registerDevice() {
        if (AppPreferences.getInstance(context).getAccessToken() == null) {
            // do nothing
        } else {
            String language = LanguageManager.getInstance(context).getLanguage();
            String regionCode = RegionStore.getInstance(context).getRegionCode();

            // Nothing is sent unless both userId and pushToken are non-empty.
            if (userId != null && userId.length() > 0 && pushToken != null && pushToken.length() > 0) {
                ApiClient.updateDeviceProfile(context, language, pushToken, userId, pushAlias, regionCode, "-9999", new NetworkHelper.ResponseCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseResponse response, String jsonResult) {
                        // do nothing
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        // do nothing
                    }
                });
            }
        }
    }

    public void showNotification(String message, String desccription, String action) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (action != null && !action.equals("")) {
            intent.putExtra("uriScheme", action);
        }

        // Remove the old instance
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Clear the existing task
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Make a fresh task stack that only contains single instance
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification's id is also the request code, so each notification keeps its own
        // PendingIntent and opens its own link.
        int id = notificationId++;
        // FLAG_UPDATE_CURRENT replaces the extras of any live PendingIntent with the same request
        // code, which matters once ids repeat after a restart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Custom notification layout
        RemoteViews notification = new RemoteViews(context.getPackageName(), R.layout.custom_notifications);
        notification.setTextViewText(R.id.notificationText, desccription);
        notification.setTextColor(R.id.notificationText, Color.BLACK);

        // Build the notifications
        int notificationLargeIconId;

        // From Lollipop on, the black-and-white icon is used, since the system draws small icons
        // from their alpha channel alone; the value feeds setSmallIcon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationLargeIconId = R.drawable.app_icon_push_blackwhite;
        } else {
            notificationLargeIconId = R.drawable.app_icon_push;
        }

        // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
        // the notification when it is tapped.
        Notification notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(notificationLargeIconId)
                .setContent(notification)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .build();

        // Presents the notifications
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notificationBuilder);
    }
}
