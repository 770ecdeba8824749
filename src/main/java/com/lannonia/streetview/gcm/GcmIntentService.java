/*
 * Handles GCM intents handed over by GcmBroadcastReceiver on the IntentService worker thread. Send
 * errors and server-side deletions are only logged. Ordinary data messages become a notification
 * that opens MainActivity. Every intent, whatever its type, ends by releasing the receiver's wake
 * lock.
 */
package com.lannonia.streetview.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;

public class GcmIntentService extends IntentService {
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging messagingService = GoogleCloudMessaging.getInstance(this);
        String messageType = messagingService.getMessageType(intent);

        // An empty bundle skips all handling, but the wake lock below is still released.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                Log.e(getClass().getName(), "Send error: " + extras.toString());
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                Log.e(getClass().getName(), "Deleted messages on server: " + extras.toString());
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Title and text come from the "title" and "message" keys of the payload; a
                // missing key gives null.
                showNotification(extras.getString("title"), extras.getString("message"));
            }
        }

        // Release the wake lock held by the broadcast receiver
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String title, String message) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myIntent = new Intent(this, MainActivity.class);
        // Request code 0 with no flags, so each call for the same MainActivity intent matches one
        // PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(this, 0, myIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.launcher_icon)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);

        mBuilder.setContentIntent(intent);
        // A fixed id of 1 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, mBuilder.build());
    }
}
