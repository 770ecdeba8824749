/*
 * Checks the walk screen's Street View mode on route 1: the panorama follows a treadmill walk,
 * passes over panoramas the route excludes and faces the route's stored headings, the left drawer
 * stays locked while it shows, a touch stops the camera turning and the locate-me button turns it
 * again. enterStreetView opens the route, switches the map container to MyStreetViewFragment and
 * keeps its StreetViewPanorama; startWalking sets the treadmill speed and presses Go. The tests
 * then move the main looper and compare the panorama's id, position and bearing with
 * ModelService's position and with RouteDataAccess. Panorama ids come from positions through
 * panoIdAt, so both sides must round positions the same way.
 */
package com.lannonia.streetview.mapfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.model.ModelService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StreetViewModeTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ModelService service;
    private MainActivity activity;
    private MapWalkFragment walk;
    private StreetViewPanorama panorama;

    @Test
    public void streetViewFollowsTheWalkWithTheRoutesHeadings() throws Exception {
        // Street View must lock the left drawer closed; leaving it unlocks the drawer again at the
        // end.
        enterStreetView();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));

        RouteDataAccess routeData = new RouteDataAccess(activity);
        boolean sawStoredHeading = false;
        boolean sawExcluded = false;
        startWalking();
        float distance = -1;
        // At the 3 m/s set by startWalking, 1000 m takes about 333 s of looper time in
        // quarter-second steps.
        while (service.getWalkedDistance() < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Only a tick that moved the walker is checked; the others just advance the clock.
            if (service.getWalkedDistance() == distance) {
                continue;
            }
            distance = service.getWalkedDistance();
            // The panorama catches up half a second after each treadmill step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            String userPano = panoIdAt(service.getCurrentPosition());
            String shown = panorama.getLocation().panoId;
            // On an excluded panorama the view must stay on another one, so equality is not
            // checked there.
            if (routeData.hasExcludedPano(userPano, 1)) {
                sawExcluded = true;
                assertNotEquals(userPano, shown);
                continue;
            }
            assertEquals(userPano, shown);
            // 0.00006 degrees is below the 0.0001 step at which panorama ids are rounded.
            assertEquals(service.getCurrentPosition().latitude, panorama.getLocation().position.latitude, 0.00006);
            assertEquals(service.getCurrentPosition().longitude, panorama.getLocation().position.longitude, 0.00006);
            Float heading = routeData.getHeading(shown, 1);
            // Routes store headings only for some panoramas; where one exists the camera must face
            // it exactly.
            if (heading != null) {
                sawStoredHeading = true;
                assertEquals(heading, panorama.getPanoramaCamera().bearing, 0.001f);
            }
        }
        // Both flags are required, so the first 1000 m of route 1 must include a stored heading
        // and an excluded panorama.
        assertTrue(sawStoredHeading);
        assertTrue(sawExcluded);

        // Toggling back must restore the map fragment in the same container.
        walk.getView().findViewById(R.id.street_view_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(walk.getChildFragmentManager().findFragmentById(R.id.mapview) instanceof MyMapFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void aTouchStopsTheRotationAndLocateMeStartsIt() throws Exception {
        enterStreetView();
        float startBearing = panorama.getPanoramaCamera().bearing;
        // The touch goes to the parent of the panorama fragment's view.
        View panoramaView = (View) walk.getChildFragmentManager().findFragmentById(R.id.mapview).getView().getParent();
        long now = SystemClock.uptimeMillis();
        // A single move event counts as the touch that stops automatic turning.
        panoramaView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));

        startWalking();
        // Past the path's first corner, where the walk turns and the route stores a heading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
        assertEquals(startBearing, panorama.getPanoramaCamera().bearing, 0.001f);

        walk.getView().findViewById(R.id.map_my_location_button).performClick();
        // The bearing must now differ from the start by more than one degree.
        assertNotEquals(startBearing, panorama.getPanoramaCamera().bearing, 1f);
    }

    private void enterStreetView() throws Exception {
        activity = BackendRule.startApp();
        service = activity.getModelService();
        // openWalk opens route 1, the route whose headings and excluded panoramas are checked
        // above.
        walk = BackendRule.openWalk(activity, 1);

        walk.getView().findViewById(R.id.street_view_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MyStreetViewFragment) walk.getChildFragmentManager().findFragmentById(R.id.mapview))
                .getStreetViewPanoramaAsync(ready -> panorama = ready);
        // The panorama is used right after the async call, so the test relies on its callback
        // having run by then.
        assertEquals(panoIdAt(service.getCurrentPosition()), panorama.getLocation().panoId);
    }

    private void startWalking() {
        // Treadmill speed is in metres per second, as the map walk test's conversions show.
        service.setTreadmillSpeed(3f);
        walk.getView().findViewById(R.id.button_frame).performClick();
    }

    /**
     * The Street View stand-in's id for the panorama nearest a position.
     */
    private static String panoIdAt(LatLng position) {
        // Rounds each coordinate to four decimals and formats with a dot in every locale: a
        // latitude of 44.40123 becomes 444012.3, rounds to 444012 and prints as "44.4012".
        return String.format(Locale.US, "%.4f,%.4f", Math.round(position.latitude * 10000) / 10000.0,
                Math.round(position.longitude * 10000) / 10000.0);
    }
}
