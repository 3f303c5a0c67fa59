// Stand-in for Play services' GoogleCloudMessaging: hands out a registration id made from the sender ids and this install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final String installId = UUID.randomUUID().toString();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The same senders get the same id for as long as this process runs.
     */
    public String register(String... senderIds) throws IOException {
        return TextUtils.join(",", senderIds) + ":" + installId;
    }
}
