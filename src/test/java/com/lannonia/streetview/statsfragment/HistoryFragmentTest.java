/*
 * Drives the history screen of the running app against the test backend, checking its day
 * grouping, its totals and its detail map. Walks are written straight into the stats provider
 * through UserStatDataAccess, after which the left menu opens the history list. Tapping a row
 * opens HistoryDetailsFragment, whose map polylines and markers are read back through
 * BackendRule.field. The second test logs in through the event bus, uploads the stats, shares a
 * walk through the share dialog and then reads the stat row's flags.
 */
package com.lannonia.streetview.statsfragment;

import static com.lannonia.streetview.BackendRule.field;
import static com.lannonia.streetview.BackendRule.text;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.dialog.ShareHistoryDialog;
import com.lannonia.streetview.events.FacebookLoginEvent;
import com.lannonia.streetview.gae.PostDataOnline;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.HistoryTotalsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * One day in milliseconds; subtracting it moves a walk's times onto the previous calendar day.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;

    @Test
    public void walksOnTwoDaysShowAsTwoDaysAndDetailsCutTheRouteAtTheWalk() throws Exception {
        // startApp returns the running MainActivity; every helper below works through this field,
        // so each test must set it first.
        activity = BackendRule.startApp();
        UserStatDataAccess stats = new UserStatDataAccess(activity, activity.getContentResolver());
        // Today's walk covers 100 to 900.5 m, which is 800.5 m in 10 minutes, and it gets one
        // checkpoint.
        Uri today = walk(stats, 1L, 100f, 900.5f, 600000L);
        stats.addCheckpoints(today, 1, 0);
        // The earlier walk covers 0 to 2000.75 m in 20 minutes and is marked finished, which the
        // rows count as one completed walk.
        Uri earlier = walk(stats, 1L, 0f, 2000.75f, 1200000L);
        stats.markFinished(earlier);
        ContentValues dayBefore = new ContentValues();
        // Both the start and end times move back a day, so the earlier walk forms its own date
        // group and the list becomes total, date, entry, date, entry.
        dayBefore.put("start_time", System.currentTimeMillis() - DAY - 1200000L);
        dayBefore.put("end_time", System.currentTimeMillis() - DAY);
        activity.getContentResolver().update(earlier, dayBefore, null, null);

        ListView list = openHistory();
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        // The total row adds both walks: 800.5 + 2000.75 = 2801.25 m and 600000 + 1200000 =
        // 1800000 ms. It also carries the one checkpoint and the one completed walk. The date rows
        // below show distance and time but always zero for both counts.
        assertRow(rows, 0, HistoryEntry.EntryType.TOTAL_TYPE, 2801.25f, 1800000L, 1, 1);
        assertRow(rows, 1, HistoryEntry.EntryType.DATE_TYPE, 800.5f, 600000L, 0, 0);
        assertRow(rows, 2, HistoryEntry.EntryType.ENTRY_TYPE, 800.5f, 600000L, 1, 0);
        assertRow(rows, 3, HistoryEntry.EntryType.DATE_TYPE, 2000.75f, 1200000L, 0, 0);
        assertRow(rows, 4, HistoryEntry.EntryType.ENTRY_TYPE, 2000.75f, 1200000L, 0, 1);
        HistoryTotalsView totals = (HistoryTotalsView) list.getChildAt(0);
        assertEquals(Util.formatDistanceLong(2801.25, activity), text(totals, R.id.totalMilesValue));
        assertEquals("1 checkpoints", text(totals, R.id.numCheckpointsValue));
        // 1800000 ms is half an hour, which the totals view shows as "0.5 hours".
        assertEquals("0.5 hours", text(totals, R.id.totalTimeValue));

        // The first look downloads the route's details, the second reads them back.
        HistoryDetailsFragment details = openDetails(list, 2);
        // The 600000 ms of the tapped walk appears as hours, minutes and seconds.
        assertEquals("0:10:00", details.timeText.getText().toString());
        assertEquals("1 checkpoints", details.checkpointsText.getText().toString());
        // No one is logged in to Facebook in this test, and the share button stays invisible;
        // compare the sharing test, where it is visible after login.
        assertEquals(View.INVISIBLE, details.facebookShareButton.getVisibility());
        assertWalkedPart(details, 100.0, 900.5);
        // Of the route's checkpoints (350, 1300 and 2250 m) the walk passed the first: only it is named.
        assertEquals(Arrays.asList(BitmapDescriptorFactory.HUE_AZURE, BitmapDescriptorFactory.HUE_AZURE,
                BitmapDescriptorFactory.HUE_GREEN), markerHues(details));
        activity.onBackPressed();
        // Back on the list, row 4 is the earlier walk, which started at the route's beginning.
        assertWalkedPart(openDetails(waitFor(HistoryFragment.class).getListView(), 4), 0.0, 2000.75);
    }

    /**
     * Waits for the map to hold four polylines, so that both lines that points() picks by z-index
     * are drawn before anything is checked.
     */
    private HistoryDetailsFragment openDetails(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        final HistoryDetailsFragment details = waitFor(HistoryDetailsFragment.class);
        BackendRule.idleUntil(() -> polylines(details).size() == 4);
        return details;
    }

    /**
     * The green line is the whole route; the red one runs along it from one distance to the other.
     */
    private void assertWalkedPart(HistoryDetailsFragment details, double from, double to) throws Exception {
        // The walked line's two ends are cut points inside route segments, and only its inner
        // points are route vertices. For n walked points, points 1 to n-2 must equal the route's
        // run starting at the index of walked point 1. The route up to that index, plus the walked
        // start, must measure the start distance within 1 m, and the walked line must measure to
        // minus from. For example, 800.5 m for today's walk.
        List<LatLng> route = new RouteDataAccess(activity).getCoordinates(1L);
        List<LatLng> walked = points(polylines(details), 1f);
        assertEquals(route, points(polylines(details), 0f));
        int first = route.indexOf(walked.get(1));
        assertEquals(route.subList(first, first + walked.size() - 2), walked.subList(1, walked.size() - 1));
        List<LatLng> upToWalk = new ArrayList<LatLng>(route.subList(0, first));
        upToWalk.add(walked.get(0));
        assertEquals(from, length(upToWalk), 1.0);
        assertEquals(to - from, length(walked), 1.0);
    }

    @Test
    public void sharingAWalkOnFacebookMarksItShared() throws Exception {
        activity = BackendRule.startApp();
        FacebookLoginEvent login = new FacebookLoginEvent();
        login.session = Session.openActiveSessionForTest("fb-token", new GraphUser("4711", "Ada Walker"));
        login.loggedIn = true;
        BusProvider.getBus().post(login);
        BackendRule.idleUntil(() -> LoginHelper.getInstance().isLoggedIn());
        UserStatDataAccess stats = new UserStatDataAccess(activity, activity.getContentResolver());
        // A 500 m, 5 minute walk whose Uri later serves to read its flags.
        final Uri shared = walk(stats, 1L, 0f, 500f, 300000L);
        // Uploaded, so the share has to mark it for the next upload.
        new PostDataOnline(activity).uploadStats();
        // Waits for the upload to flag the row as synched, so that a later 0 shows the share
        // cleared it again.
        BackendRule.idleUntil(() -> column(shared, "synched_with_server") == 1);

        final HistoryDetailsFragment details = openDetails(openHistory(), 2);
        assertEquals(View.VISIBLE, details.facebookShareButton.getVisibility());
        details.facebookShareButton.performClick();
        // Facebook's permission screen has been in front: the screen resumes and offers the post.
        BackendRule.app().pause().resume();
        // The dialog is shown asynchronously after the resume, so the test waits for its tag
        // before looking it up.
        BackendRule.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("shareHistoryDialog") != null);
        ShareHistoryDialog dialog = (ShareHistoryDialog) activity.getSupportFragmentManager().findFragmentByTag("shareHistoryDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.share_dialog_edit_text)).setText("A windy one");
        dialog.getDialog().findViewById(R.id.share_dialog_accept).performClick();

        // A disabled button is the sign that the share has finished; only then are the label and
        // the row's columns checked.
        BackendRule.idleUntil(() -> !details.facebookShareButton.isEnabled());
        assertEquals("Shared", details.facebookShareButton.getText().toString());
        assertEquals(1, column(shared, "sharedOnFacebook"));
        // Sharing resets the synched flag, so the next upload sends the row again.
        assertEquals(0, column(shared, "synched_with_server"));
    }

    /**
     * Reads one int column from the single row at the stat's Uri, closing the cursor before it
     * returns; the row must exist, because the moveToFirst result is not checked.
     */
    private int column(Uri stat, String name) {
        Cursor cursor = activity.getContentResolver().query(stat, null, null, null, null);
        cursor.moveToFirst();
        int value = cursor.getInt(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    /**
     * A treadmill walk as ModelService writes it: started at one distance, moved on to another.
     */
    private Uri walk(UserStatDataAccess stats, long routeId, float from, float to, long userTime) {
        Uri uri = stats.insertStat(routeId, from, 0L, activity.getString(R.string.treadmill_input_type));
        stats.updateEndDelta(uri, to);
        stats.updateUserEndTime(uri, userTime);
        return uri;
    }

    private ListView openHistory() throws Exception {
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        // Item 3 of the left menu opens the history; no row view is passed to the click.
        menu.performItemClick(null, 3, 3);
        return waitFor(HistoryFragment.class).getListView();
    }

    /**
     * Polls until the main container holds an instance of the requested fragment class, then
     * returns it cast to that class.
     */
    private <T> T waitFor(Class<T> screen) throws Exception {
        BackendRule.idleUntil(() -> screen.isInstance(activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container)));
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
    }

    /**
     * Compares one list item's type, distance (within 0.01), user time, checkpoint count and
     * completed-walk count.
     */
    private static void assertRow(ListAdapter rows, int position, HistoryEntry.EntryType type, float distance,
            long userTime, int checkpoints, int medals) {
        HistoryEntry entry = (HistoryEntry) rows.getItem(position);
        assertEquals(type, entry.getType());
        assertEquals(distance, entry.getDistance(), 0.01f);
        assertEquals(userTime, entry.getUserTime());
        assertEquals(checkpoints, entry.getNumCheckpoints());
        assertEquals(medals, entry.getNumCompletedWalks());
    }

    @SuppressWarnings("unchecked")
    private static List<Polyline> polylines(HistoryDetailsFragment details) throws Exception {
        return (List<Polyline>) field(details.mapFragment.getMap(), "polylines");
    }

    /** The points of the inner line drawn at the given z-index (red 1, green 0). */
    @SuppressWarnings("unchecked")
    private static List<LatLng> points(List<Polyline> lines, float zIndex) throws Exception {
        List<LatLng> points = null;
        for (Polyline line : lines) {
            if ((Float) field(line, "zIndex") == zIndex) {
                points = (List<LatLng>) field(line, "points");
            }
        }
        return points;
    }

    @SuppressWarnings("unchecked")
    private static List<Float> markerHues(HistoryDetailsFragment details) throws Exception {
        List<Float> hues = new ArrayList<Float>();
        for (Marker marker : (List<Marker>) field(details.mapFragment.getMap(), "markers")) {
            hues.add((Float) field(field(marker, "icon"), "hue"));
        }
        return hues;
    }

    /**
     * Adds up Location.distanceBetween in metres over each consecutive pair of points, so a path
     * with fewer than two points has length 0.
     */
    private static double length(List<LatLng> path) {
        double length = 0;
        float[] result = new float[1];
        for (int i = 1; i < path.size(); i++) {
            Location.distanceBetween(path.get(i - 1).latitude, path.get(i - 1).longitude,
                    path.get(i).latitude, path.get(i).longitude, result);
            length += result[0];
        }
        return length;
    }
}
