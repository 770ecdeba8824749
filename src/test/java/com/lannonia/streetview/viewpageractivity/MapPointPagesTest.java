/*
 * Runs whole walks in the app against the test backend on a treadmill at 50 m/s and checks what
 * passing map points does. startWalking opens a route, waits for its panoramas to load, sets the
 * speed and starts the walk; advancing the main looper's clock then moves the walk forward.
 * Reaching a point updates the latest stat and starts FragmentViewPagerActivity with the point's
 * index, or, while the app is stopped, posts a notification instead. The view helpers at the end
 * search a page's view tree for texts and buttons.
 */
package com.lannonia.streetview.viewpageractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.mapfragment.MyMapFragment;
import com.lannonia.streetview.model.MapPoint;
import com.lannonia.streetview.model.ModelService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapPointPagesTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void walkPastACheckpointCountsItAndShowsItsPage() throws Exception {
        // The route 1 walk is already moving when startWalking returns.
        final MainActivity activity = startWalking(1);
        // 50 m/s for 30 s passes Ferry Steps (350 m) and Lighthouse Pier (1300 m).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // getLatestStat reads the stat row for route 1 that the walk has been updating.
        assertEquals(2, new UserStatDataAccess(activity, activity.getContentResolver()).getLatestStat(1).num_checkpoints);
        // The latest page opened, for the point reached last.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(FragmentViewPagerActivity.class.getName(), page.getComponent().getClassName());
        // Index 1 is Lighthouse Pier, the second point reached, so the page opened for the last
        // point passed.
        assertEquals(1, page.getIntExtra(activity.getString(R.string.intent_id), -1));

        // The controller is kept, not just the activity, so that the same screen can later be
        // recreated.
        ActivityController<FragmentViewPagerActivity> turned = Robolectric.buildActivity(FragmentViewPagerActivity.class, page);
        FragmentViewPagerActivity pages = BackendRule.setUp(turned);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View shown = currentPage(pages);
        List<String> texts = texts(shown);
        // The title text carries a trailing space, and the match is exact.
        assertTrue(texts.toString(), texts.contains("Lighthouse Pier "));
        assertTrue(texts.toString(), texts.contains("The pier was built to shelter the inner harbour from winter storms."));
        assertTrue(texts.toString(), texts.contains("How tall is the lighthouse at the end of the pier?"));
        assertTrue(texts.toString(), texts.contains("Watch the video"));
        final View quizPicture = shown.findViewById(R.id.quiz_picture).findViewById(R.id.walk_desc_image);
        // The quiz picture loads asynchronously, so the answer buttons are clicked only once it is
        // visible.
        BackendRule.idleUntil(() -> quizPicture.getVisibility() == View.VISIBLE);
        TextView verdict = (TextView) shown.findViewById(R.id.quiz_result_text);
        // A wrong answer and then the right one check that the verdict text follows each click.
        button(shown, "48 metres").performClick();
        assertEquals("Sorry, that is incorrect.", verdict.getText().toString());
        button(shown, "24 metres").performClick();
        assertEquals("That is Correct!!", verdict.getText().toString());

        // Turned, the screen keeps showing the same page.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(texts(currentPage(turned.get())).contains("Lighthouse Pier "));
    }

    @Test
    public void tappingAPassedPanoramioMarkerShowsThePhoto() throws Exception {
        final MainActivity activity = startWalking(3);
        ModelService service = activity.getModelService();
        // Past the picture "Herons at the weir" (600 m), short of the Stone Bridge (900 m).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // After this second click on button_frame, route 3's latest stat counts the one picture
        // passed.
        activity.findViewById(R.id.button_frame).performClick();
        assertEquals(1, new UserStatDataAccess(activity, activity.getContentResolver()).getLatestStat(3).num_panoramio);
        // Earlier page starts are cleared so that the next started activity is the one the marker
        // tap opens.
        shadowOf(activity).clearNextStartedActivities();

        MapPoint passed = service.getPassedMapPoints().get(0);
        MapWalkFragment walk = (MapWalkFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        ((MyMapFragment) walk.getChildFragmentManager().findFragmentById(R.id.mapview))
                .onMarkerClick(new Marker(passed.getMarkerId(), new MarkerOptions(), new ArrayList<Marker>()));
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Index 0 is the picture, the first point passed.
        assertEquals(0, page.getIntExtra(activity.getString(R.string.intent_id), -1));

        FragmentViewPagerActivity pages = BackendRule.setUp(Robolectric.buildActivity(FragmentViewPagerActivity.class, page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final View shown = currentPage(pages);
        assertEquals("Herons at the weir", ((TextView) shown.findViewById(R.id.panoramio_title_text)).getText().toString());
        assertEquals("User: river_fan", ((TextView) shown.findViewById(R.id.panoramio_user)).getText().toString());
        // The photo loads asynchronously, and the test ends once its image shows.
        BackendRule.idleUntil(() -> shown.findViewById(R.id.walk_desc_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCheckpointPassedWhileAwayIsNotifiedAndOpensOnReturn() throws Exception {
        final MainActivity activity = startWalking(1);

        // With the activity paused and stopped, reaching a point must post a notification and
        // start no page.
        BackendRule.app().pause().stop();
        // Past Ferry Steps (350 m) while the app is away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(checkpointNotified(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        BackendRule.app().start().resume();
        // The page for the point reached while away is started once the activity is back and the
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentViewPagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra(activity.getString(R.string.intent_id), -1));
        // The page is open: its notice goes.
        assertFalse(checkpointNotified(activity));
    }

    /**
     * Looks for any notification whose text is exactly "Reached checkpoint!"; String.valueOf turns
     * a missing text into "null", which never matches.
     */
    private static boolean checkpointNotified(MainActivity activity) {
        boolean notified = false;
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notified |= "Reached checkpoint!".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return notified;
    }

    /** The walk on the map, walked at 50 m/s once its map points are in. */
    private static MainActivity startWalking(long routeId) throws Exception {
        MainActivity activity = BackendRule.startApp();
        ModelService service = activity.getModelService();
        BackendRule.openWalk(activity, routeId);
        BackendRule.idleUntil(() -> !service.isDownloadingPanos());
        service.setTreadmillSpeed(50f);
        activity.findViewById(R.id.button_frame).performClick();
        return activity;
    }

    /**
     * Uses the pager's adapter and current item instead of the view hierarchy, which makes it work
     * again after recreation.
     */
    private static View currentPage(FragmentViewPagerActivity pages) {
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        // The adapter hands back the page it already made for this position.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Searches the whole tree, root first, and returns the first Button whose text matches
     * exactly; if none matches, it throws AssertionError so that the test fails with the missing
     * label.
     */
    private static Button button(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * A Button is also a TextView, so button labels such as "Watch the video" are among the
     * collected texts.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(root)) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Lists every view in pre-order, root first; views that are not groups end the recursion.
     */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<View>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
