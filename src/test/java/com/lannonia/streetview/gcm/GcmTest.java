/*
 * Push messaging tests. Logging in stores a registration id in the default shared preferences, and
 * the server records that id as Ada's only device. A delivered push message posts notification 1
 * with its title and text, and tapping it opens MainActivity; a deleted-messages notice posts
 * nothing. deliver imitates the push service: it broadcasts the receive intent, idles the main
 * looper so the receiver runs, takes the service intent that the receiver started, and runs it
 * through onHandleIntent on a Robolectric-built service.
 */
package com.lannonia.streetview.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void logInRegistersTheDeviceWithTheServer() throws Exception {
        BackendRule.startApp();
        BackendRule.logIn("ada@walkers.example", "walking1");

        Application app = RuntimeEnvironment.getApplication();
        // Waits until registration has saved a non-empty id.
        BackendRule.idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", "").isEmpty());
        String regId = PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", "");
        // The server holds exactly one device for Ada, the stored id.
        assertEquals(Collections.singleton(regId), backend.server().getState().getUserById(1001).devices);
    }

    @Test
    public void pushMessageShowsANotificationOpeningMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(new Intent().putExtra("title", "Walk invite").putExtra("message", "Ben asks you to walk"));
        // The notification is posted under id 1.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Walk invite", shadowOf(shown).getContentTitle());
        assertEquals("Ben asks you to walk", shadowOf(shown).getContentText());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // A notice of deleted messages shows nothing.
        notifications.cancelAll();
        deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** As the push service delivers a message: a broadcast to the receiver, which starts the service. */
    private static void deliver(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name, so the broadcast reaches this app's receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtras(extras));
        // Runs the queued broadcast so the receiver starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // Handles the intent directly and synchronously, so the notification is posted by the time
        // deliver returns.
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(handed);
    }
}
