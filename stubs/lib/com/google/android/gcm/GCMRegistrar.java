// Stand-in for Google's gcm.jar GCMRegistrar: only the "registered on the app server" flag, kept in preferences.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Whether the app has told its own server about this device's registration id. Nothing has
     * until the flag is stored, so a new install reads false.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(PROPERTY_ON_SERVER, false);
    }
}
