/*
 * Wraps a support-library notification builder behind chainable setters that each forward one
 * field and return this, so a caller can configure and build a notification in one expression. The
 * wrapped builder is reused across build calls, so a field set for one notification stays set for
 * the next unless it is overwritten.
 */
package com.lannonia.streetview.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class MyNotifBuilder {
    
    /**
     * Created once in the constructor and shared by every call chain on this instance.
     */
    NotificationCompat.Builder builder;
    
    public MyNotifBuilder(Context context) {

        builder = new NotificationCompat.Builder(context);
    }

    public MyNotifBuilder setAutoCancel(boolean autoCancel) {

        builder.setAutoCancel(autoCancel);
        return this;
    }

    public MyNotifBuilder setTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public MyNotifBuilder setText(String text) {

        builder.setContentText(text);
        return this;
    }

    public MyNotifBuilder setSmallIcon(int smallIconResId) {
        builder.setSmallIcon(smallIconResId);
        return this;
    }

    public MyNotifBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public MyNotifBuilder setSound(Uri ringtoneUri) {
        builder.setSound(ringtoneUri);
        return this;
    }

    public MyNotifBuilder setVibrate(long[] vibrationPattern) {
        builder.setVibrate(vibrationPattern);
        return this;
    }

    public Notification build() {
        return builder.build();
    }
}
