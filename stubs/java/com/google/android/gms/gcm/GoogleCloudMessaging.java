/*
 * STAND-IN for Google Play services' GoogleCloudMessaging (play-services-gcm is not served here).
 * It is a plain push-service stand-in with only the members the app calls: the registration id is
 * made on this device and kept for the process, and every push counts as a data message. Pushes
 * themselves come from the stand-in server's queue (stubs/server), delivered by tests as a
 * com.google.android.c2dm.intent.RECEIVE broadcast.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;
    private static String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The registration id of this app install; the same one for every sender id.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        if (registrationId == null) {
            registrationId = "device-" + UUID.randomUUID();
        }
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
