/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
 * served). It answers that Play services are present (SUCCESS), as on a normal device, so
 * SplashActivity takes its GCM path (GcmRegistrationIntentService, with the InstanceID stand-in)
 * rather than Baidu push.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
