/*
 * Turns walk and GPS events into status-bar notifications by listening for GPS state changes,
 * checkpoint arrivals and position updates. It also has calls that start and stop the walking
 * service's foreground notice and that show the finished-walk notice. Every notification is built
 * through one shared MyNotifBuilder and posted under a fixed id, so a repeat replaces the earlier
 * one. Tapping any of them opens MainActivity with an extra naming the event. Sound comes from the
 * stored ringtone preference, and vibration depends on the debug setting.
 */
package com.lannonia.streetview.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.events.UserPositionEvent;
import com.lannonia.streetview.model.GPSStatusListener;
import com.lannonia.streetview.model.MapPoint;
import com.lannonia.streetview.model.MapPointNotifier.MapPointListener;
import com.lannonia.streetview.model.MyPreferences;
import com.lannonia.streetview.model.UserPositionNotifier.UserPositionListener;

public class NotificationsHandler implements GPSStatusListener, MapPointListener, UserPositionListener {

    MyPreferences preferences;
    MyNotifBuilder notifBuilder;
    NotificationManager notificationManager;
    Context context;

    /**
     * Each kind has a fixed id so that cancel() can remove one kind alone and a newer notice
     * replaces the older one instead of stacking.
     */
    private static final int GPS_WEAK_NOTIFICATION_ID = 1;
    private static final int GPS_DISABLED_NOTIFICATION_ID = 2;
    private static final int GPS_NO_SIGNAL_NOTIFICATION_ID = 3;
    private static final int WALK_IN_PROGRESS_NOTIFICATION_ID = 4;
    private static final int NEW_CHECKPOINT_NOTIFICATION_ID = 5;
    private static final int WALK_FINISHED_NOTIFICATION_ID = 6;

    /**
     * Platform vibration timing in milliseconds: wait 0, then vibrate for 300.
     */
    public static final long VIBRATE_PATTERN[] = {0, 300};

    public NotificationsHandler(NotificationManager notificationManager, MyNotifBuilder notifBuilder, MyPreferences preferences,
                                Context context) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.notifBuilder = notifBuilder;
        this.preferences = preferences;
    }
    

    /**
     * Promotes the service to the foreground under the walk-in-progress id. The notice is silent
     * and not auto-cancelled, so it stays until stopForeground removes it.
     */
    public void startForegroundNotification(Service walkingService) {

        // Every setter is called because the builder is shared; leaving out setSound here would
        // carry over a ringtone set by an earlier GPS or checkpoint notice.
        Notification notification = notifBuilder
                .setAutoCancel(false)
                .setTitle("Virtual Walk")
                .setText("You are walking!")
                .setSmallIcon(R.drawable.statusbar_start)
                .setContentIntent(createContentIntent(this.context.getString(R.string.notification_walking)))
                .setSound(null)
                .setVibrate(new long[]{0})
                .build();

        walkingService.startForeground(WALK_IN_PROGRESS_NOTIFICATION_ID, notification);
    }


    /**
     * A fix clears all three GPS warnings at once, whichever of them are showing.
     */
    @Override
    public void onGpsAcquired() {

        notificationManager.cancel(GPS_NO_SIGNAL_NOTIFICATION_ID);
        notificationManager.cancel(GPS_DISABLED_NOTIFICATION_ID);
        notificationManager.cancel(GPS_WEAK_NOTIFICATION_ID);
    }

    @Override
    public void onGpsWeak() {

        Notification notification = notifBuilder
                .setAutoCancel(true)
                .setTitle("Virtual Walk")
                .setText("GPS weak")
                .setSmallIcon(R.drawable.statusbar_gps)
                .setContentIntent(createContentIntent(this.context.getString(R.string.notification_gps_weak)))
                .setSound(preferences.getRingtoneUri())
                .setVibrate(getVibratePattern())
                .build();

        notificationManager.notify(GPS_WEAK_NOTIFICATION_ID, notification);
    }

    @Override
    public void onGpsTimedOut() {

        Notification notification = notifBuilder
                .setAutoCancel(true)
                .setTitle("Virtual Walk")
                .setText("No GPS signal")
                .setSmallIcon(R.drawable.statusbar_gps)
                    .setContentIntent(createContentIntent(
                        this.context.getString(R.string.notification_gps_timeout)
                    ))
                .setSound(preferences.getRingtoneUri())
                    .setVibrate(getVibratePattern())
                .build();

        notificationManager.notify(GPS_NO_SIGNAL_NOTIFICATION_ID, notification);

    }

    @Override
    public void onGpsDisabled() {

        Notification notification = notifBuilder
                .setAutoCancel(true)
                .setTitle("Virtual Walk")
                .setText("GPS disabled")
                .setSmallIcon(R.drawable.statusbar_gps)
                .setContentIntent(createContentIntent(this.context.getString(R.string.notification_gps_off)))
                .setSound(preferences.getRingtoneUri())
                .setVibrate(getVibratePattern())
                .build();

        notificationManager.notify(GPS_DISABLED_NOTIFICATION_ID, notification);
    }

    /**
     * Called directly rather than through a listener interface. The notice has its own id, so it
     * is removed only by cancelWalkFinished or when the user taps it.
     */
    public void showWalkFinished() {

        Notification notification = notifBuilder
                .setAutoCancel(true)
                .setTitle("Virtual Walk")
                .setText("Walk finished!")
                .setSmallIcon(R.drawable.statusbar_finish)
                    .setContentIntent(createContentIntent(
                            this.context.getString(R.string.notification_walk_finished)
                    ))
                .setSound(preferences.getRingtoneUri())
                .setVibrate(getVibratePattern())
                .build();

        notificationManager.notify(WALK_FINISHED_NOTIFICATION_ID, notification);

    }

    public void stopForegroundNotification(Service walkingService) {
        // Passing true removes the foreground notice as the service leaves the foreground state.
        // The GPS warnings are cleared too, which leaves only the checkpoint and finished notices.
        walkingService.stopForeground(true);
        notificationManager.cancel(GPS_NO_SIGNAL_NOTIFICATION_ID);
        notificationManager.cancel(GPS_DISABLED_NOTIFICATION_ID);
        notificationManager.cancel(GPS_WEAK_NOTIFICATION_ID);
    }

    /**
     * Position updates post nothing; the method exists only to satisfy the listener interface.
     */
    @Override
    public void onUserPositionChanged(UserPositionEvent event) {

    }

    @Override
    public void onMapPointReached(MapPoint mapPoint, int sequence) {

        Notification notification = notifBuilder
                .setAutoCancel(true)
                .setTitle("Virtual Walk")
                .setText("Reached checkpoint!")
                .setSmallIcon(R.drawable.statusbar_checkpoint)
                .setContentIntent(createContentIntent(
                        this.context.getString(R.string.notification_checkpoint)
                ))
                .setSound(preferences.getRingtoneUri())
                .setVibrate(getVibratePattern())
                .build();

        // Every checkpoint uses one id, so reaching a new one replaces the previous notice;
        // mapPoint and sequence do not appear in the text.
        notificationManager.notify(NEW_CHECKPOINT_NOTIFICATION_ID, notification);
    }

    public void cancelWalkFinished() {
        notificationManager.cancel(WALK_FINISHED_NOTIFICATION_ID);
    }

    public void cancelCheckpoint() {
        notificationManager.cancel(NEW_CHECKPOINT_NOTIFICATION_ID);
    }

    /**
     * Builds the tap action that opens MainActivity, with a string extra so the activity can tell
     * which notice was tapped. Request code 0 with FLAG_UPDATE_CURRENT makes all notices share one
     * PendingIntent whose extras the latest call replaces, so an older notice tapped later carries
     * the newest tag.
     */
    private PendingIntent createContentIntent(String notificationId) {

        Intent startIntent = new Intent(context, MainActivity.class);

        if (notificationId != null) {
            startIntent.putExtra(context.getString(R.string.intent_notification_id), notificationId);
        }

        return PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Vibrates for 300 ms only in debug mode; otherwise it uses the single-zero pattern, which
     * gives no vibration.
     */
    private long[] getVibratePattern() {

        long noVibratePattern[] = {0};

        return preferences.isDebugMode() ? VIBRATE_PATTERN : noVibratePattern;
    }

}
