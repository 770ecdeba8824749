/*
 * Exercises the walk screen: picking a route from the list, a treadmill walk that pauses, resumes
 * and finishes, restarting a walk, a locked route, and GPS walks whose signal weakens, is lost or
 * is switched off. pickWalk starts the app and opens a route, leaving the activity, its
 * ModelService and the route's DashboardView in fields. The tests then click dashboard controls
 * and move Robolectric's main-looper clock with advance, comparing the service's distance and time
 * with the dashboard text, the latest local UserStat row for the route, the posted notifications
 * and, when logged in, the stats held by the fake server. GPS tests switch the input type through
 * SettingsActivity and feed fixes through the shadow LocationManager.
 */
package com.lannonia.streetview.mapfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elratro.numberpicker.NumberPicker;
import com.google.gson.JsonObject;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.activity.SettingsActivity;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.dialog.SpeedDialog;
import com.lannonia.streetview.dialog.WalkFinishedDialog;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.DashboardView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapWalkFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The activity's model instance, read throughout for distance, time, speed and walking state.
     */
    private ModelService service;
    private MainActivity activity;
    /**
     * Replaced by openFromList each time a route opens, so it always belongs to the current map
     * screen.
     */
    private DashboardView dashboard;

    @Test
    public void treadmillWalkGrowsPausesAndFinishes() throws Exception {
        pickWalk("Harbour");
        // Logging in after the route is open is what makes the finished stat go up to the server
        // checked further down.
        BackendRule.logIn("ada@walkers.example", "walking1");
        // Read before walking; it later sets how far the clock must move for the walk to finish by
        // itself.
        float length = service.getRouteLength();

        // The speed is picked in the locale's unit; 30 mph or km/h covers the route in minutes.
        dashboard.inputTypeButton.performClick();
        idle();
        // The speed picker is found by the fragment tag "Input Type"; the picked 30 is in the
        // locale's unit.
        AlertDialog speedDialog = (AlertDialog) ((SpeedDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("Input Type")).getDialog();
        ((NumberPicker) speedDialog.findViewById(R.id.number_picker)).setCurrent(30);
        speedDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Expected values go through the same convertSpeedToMs as the app, so the test holds in
        // either unit.
        assertEquals(Util.convertSpeedToMs(30, activity), service.getTreadmillSpeed(), 0.001);
        assertEquals(Util.convertSpeedToMs(30, activity), service.getSpeed(), 0.001);

        // buttonFrame toggles the walk: this first click starts it, the next one pauses it.
        dashboard.buttonFrame.performClick();
        assertTrue(service.isWalking());
        // The foreground notice's pending intent must lead back to MainActivity.
        Intent walkingNotice = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), walkingNotice.getComponent().getClassName());
        advance(60);
        float walked = service.getWalkedDistance();
        double metresPerSecond = Util.convertSpeedToMs(30, activity);
        // Allows up to four seconds of the minute to pass before steps count, but never more than
        // 60 s of travel; at 10 m/s that is more than 560 m and at most 600 m.
        assertTrue(walked > metresPerSecond * 56 && walked <= metresPerSecond * 60);
        assertEquals(Util.formatDistanceValue(walked, activity), dashboard.distanceTraveled.getText().toString());
        assertEquals(Util.formatDuration(service.getWalkTime()), dashboard.timerText.getText().toString());
        assertTrue(service.getWalkTime() >= 59000);
        // The stored row follows the live distance while walking, within 20 m.
        assertEquals(walked, latestStat().end_delta, 20f);

        // Stop pauses the walk: neither distance nor time moves until Go.
        dashboard.buttonFrame.performClick();
        advance(30);
        assertFalse(service.isWalking());
        // Zero tolerance: while paused neither the service nor the stored row may move at all.
        assertEquals(walked, service.getWalkedDistance(), 0f);
        assertEquals(walked, latestStat().end_delta, 0f);
        dashboard.buttonFrame.performClick();
        advance(10);
        // Ten more seconds after Go add about ten seconds of travel, with two seconds of slack.
        assertEquals(walked + metresPerSecond * 10, service.getWalkedDistance(), metresPerSecond * 2);
        // 70 s is the 60 walked plus the 10 after resuming; the 30 paused seconds are not counted.
        assertEquals(70000, service.getWalkTime(), 1000);

        // Route length over speed is more time than needed, since part of the route is already
        // walked, so the walk must end by itself within it; the cast in advance drops any fraction
        // of a millisecond.
        advance(length / metresPerSecond);
        assertFalse(service.isWalking());
        UserStat stat = latestStat();
        assertEquals(1, stat.finished_walk);
        assertTrue(stat.end_delta >= length);
        // The finished dialog is registered under an empty tag.
        WalkFinishedDialog finished = (WalkFinishedDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        TextView description = (TextView) finished.getDialog().findViewById(R.id.walk_finished_description);
        assertTrue(description.getText().toString().contains("Harbour Promenade"));

        // Both notices open MainActivity; the finished one names itself, so the map shows.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        // Keeps the last notice whose text matches, so the walking notice is passed over.
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if ("Walk finished!".equals(posted.extras.getString(Notification.EXTRA_TEXT))) {
                notice = posted;
            }
        }
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The finished notice carries notification_walk_finished under the intent_notification_id
        // extra, which sets it apart from the walking notice.
        assertEquals(activity.getString(R.string.notification_walk_finished),
                opened.getStringExtra(activity.getString(R.string.intent_notification_id)));

        // Logged in, the finished stat goes up to the server.
        final long user = LoginHelper.getInstance().getUser().user;
        // Polls the server until a finished row for route 1 has the full length; only the first
        // matching row decides, so for this to pass route 1 must be the Harbour route picked
        // above.
        BackendRule.idleUntil(() -> {
            for (JsonObject uploaded : backend.server().getState().getStatsOf(user)) {
                if (uploaded.get("route_id").getAsLong() == 1 && uploaded.get("finished_walk").getAsInt() == 1) {
                    return uploaded.get("end_delta").getAsFloat() >= length;
                }
            }
            return false;
        });

        // The next walk's row grows while walking, from its own start, not the finished walk's end.
        finished.dismiss();
        // Back leaves the map for the route list, where the next route is picked.
        activity.onBackPressed();
        openFromList("Riverside");
        dashboard.buttonFrame.performClick();
        advance(30);
        // The new route's row must track the new walk's own distance and time, so values left from
        // the finished walk fail the 20 m and 10 s tolerances.
        assertEquals(service.getWalkedDistance(), latestStat().end_delta, 20f);
        assertEquals(service.getWalkTime(), latestStat().user_end_time, 10000);
    }

    @Test
    public void restartAsksThenStartsTheWalkOver() throws Exception {
        pickWalk("Harbour");
        dashboard.buttonFrame.performClick();
        // Two minutes at the default speed, then the second click pauses, before the 100 m check.
        advance(120);
        dashboard.buttonFrame.performClick();
        assertTrue(service.getWalkedDistance() > 100);

        dashboard.findViewById(R.id.reset_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer must leave the walk untouched.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(service.getWalkedDistance() > 100);
        dashboard.findViewById(R.id.reset_button).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer zeroes the service, the dashboard text and the stored row together.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0f, service.getWalkedDistance(), 0f);
        assertEquals(0L, service.getWalkTime());
        assertEquals(Util.formatDistanceValue(0, activity), dashboard.distanceTraveled.getText().toString());
        assertEquals(0f, latestStat().end_delta, 0f);
    }

    @Test
    public void goOnALockedWalkOffersToBuyIt() throws Exception {
        pickWalk("Old Town");
        // On a locked route Go shows the buy offer instead of starting.
        dashboard.buttonFrame.performClick();
        assertFalse(service.isWalking());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.buy_this_walk), shadowOf(offer).getMessage().toString());
    }

    @Test
    public void gpsWalkMovesOnByTheDistanceBetweenFixes() throws Exception {
        pickWalk("Harbour");
        chooseGpsInTheSettings();
        // The GPS status line must be visible once GPS is the input type.
        assertEquals(View.VISIBLE, dashboard.gpsStatusText.getVisibility());

        dashboard.buttonFrame.performClick();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The two fixes differ by 0.0009 degrees of latitude, roughly 100 m; advance(2) in between
        // gives the second a later time stamp.
        Location first = fix(44.4012, 8.9195);
        shadowOf(locations).simulateLocation(first);
        advance(2);
        Location second = fix(44.4021, 8.9195);
        shadowOf(locations).simulateLocation(second);
        idle();
        // The walked distance must equal Location.distanceTo between the fixes within a
        // centimetre, so in GPS mode distance comes from fixes, not from speed and time.
        assertEquals(first.distanceTo(second), service.getWalkedDistance(), 0.01f);
        assertEquals(activity.getString(R.string.gps_status_excellent), dashboard.gpsStatusText.getText().toString());

        // Switching the GPS off stops the walk, says so on the dashboard and in the status bar,
        // and offers the location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Disabling the provider must stop the walk, set the dashboard status, post a notice and
        // offer the settings.
        idle();
        assertFalse(service.isWalking());
        assertEquals(activity.getString(R.string.gps_status_off), dashboard.gpsStatusText.getText().toString());
        assertTrue(notified("GPS disabled"));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gps_off_message), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must start the system's location source settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsSilenceIsWeakThenEndsTheWalk() throws Exception {
        pickWalk("Harbour");
        chooseGpsInTheSettings();
        dashboard.buttonFrame.performClick();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only one fix is sent; from then on the signal is silent.
        shadowOf(locations).simulateLocation(fix(44.4012, 8.9195));
        idle();

        // After 21 s of silence the walk still runs, and weak status is shown on the dashboard, in
        // a toast and in a notice.
        advance(21);
        assertTrue(service.isWalking());
        assertEquals(activity.getString(R.string.gps_status_weak), dashboard.gpsStatusText.getText().toString());
        assertEquals(activity.getString(R.string.gps_status_weak), ShadowToast.getTextOfLatestToast());
        assertTrue(notified("GPS weak"));
        assertTrue(service.isSignalLost());

        // By 121 s of silence the walk has ended and the lost-signal dialog is the latest one.
        advance(100);
        assertFalse(service.isWalking());
        assertEquals(activity.getString(R.string.gps_status_no_signal), dashboard.gpsStatusText.getText().toString());
        assertTrue(notified("No GPS signal"));
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gps_lost_message), shadowOf(told).getMessage().toString());
    }

    /**
     * The left menu opens the settings, where the walk switches to GPS; back on the map the
     * dashboard shows the GPS mode.
     */
    private void chooseGpsInTheSettings() {
        ((ListView) activity.findViewById(R.id.left_menu_list)).performItemClick(null, 5, 5);
        // The left menu item at position 5 must start SettingsActivity, which this assertion
        // confirms.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is paused and stopped as when another activity covers it; the service's
        // input type is checked only after restart().resume() brings it back.
        BackendRule.app().pause().stop();
        // Built from the captured intent, so the settings screen gets what the menu sent.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        ((ListPreference) settings.get().findPreference(activity.getString(R.string.setting_input_type)))
                .setValue(activity.getString(R.string.gps_input_type));
        settings.pause().stop().destroy();
        BackendRule.app().restart().resume();
        idle();
        assertEquals(activity.getString(R.string.gps_input_type), service.getInputType());
    }

    /**
     * True if any posted notice has exactly this text, wherever it sits in the list.
     */
    private boolean notified(String text) {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(posted.extras.getString(Notification.EXTRA_TEXT))) {
                return true;
            }
        }
        return false;
    }

    private void pickWalk(String title) throws Exception {
        activity = BackendRule.startApp();
        // Taken right after start and kept for the whole test, including routes opened later.
        service = activity.getModelService();
        openFromList(title);
    }

    private void openFromList(String title) throws Exception {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Routes load asynchronously, so this waits until the adapter exists and a row shows the
        // title.
        BackendRule.idleUntil(() -> list.getAdapter() != null && positionOf(list, title) >= 0);
        int position = positionOf(list, title);
        // Clicks with the adapter's own row view, passing the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waits until the map screen is shown and the service has the route's points, before any
        // dashboard control is used.
        BackendRule.idleUntil(() -> mapFragment() != null && service.hasRoutePoints());
        dashboard = (DashboardView) mapFragment().getView().findViewById(R.id.dashboard_view);
        // Only INVISIBLE fails this check.
        assertNotEquals(View.INVISIBLE, dashboard.goButton.getVisibility());
    }

    private MapWalkFragment mapFragment() {
        return BackendRule.screen(activity, MapWalkFragment.class);
    }

    private UserStat latestStat() {
        // Reads the newest local row for whichever route the service currently holds.
        return new UserStatDataAccess(activity, activity.getContentResolver()).getLatestStat(service.getRouteId());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both time stamps come from clocks Robolectric advances with the looper, so fixes sent
        // after advance are stamped later.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(double seconds) {
        // Truncates to whole milliseconds: 2.5 s becomes 2500 ms, 0.0005 s becomes 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /**
     * Returns the first row whose view holds the title, skipping rows with null items, or -1,
     * which the wait in openFromList treats as not ready yet.
     */
    private static int positionOf(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && contains(adapter.getView(i, null, list), title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search matching substrings, so "Harbour" finds a row reading "Harbour
     * Promenade".
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
