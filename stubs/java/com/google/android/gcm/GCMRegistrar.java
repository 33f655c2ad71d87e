package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the push service's client, which no registry here serves. It holds only what the
 * app calls: the registration id this device stored, "" when it never registered.
 */
public final class GCMRegistrar {

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE)
                .getString("regId", "");
    }
}
