// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, which no
// registry serves. A push service stand-in: it keeps the sender ids it is given and hands out a
// registration id made on the device; it sends nothing anywhere. A message's type is read from
// the intent's "message_type" extra; an intent without one is a plain message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;
    private String[] senderIds;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The same senders keep the same id; other senders get a new one.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id given");
        }
        if (registrationId == null || !Arrays.equals(this.senderIds, senderIds)) {
            this.senderIds = senderIds.clone();
            registrationId = context.getPackageName() + ":" + UUID.randomUUID();
        }
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
