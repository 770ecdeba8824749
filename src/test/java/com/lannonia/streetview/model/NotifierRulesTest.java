/*
 * Checks two model notifiers by feeding them distances directly, with no app screen running.
 * MapPointNotifier takes its map points through reset, then receives distance updates through
 * onDistanceChanged. It reports each point to its listeners once, when the distance reaches that
 * point, and afterwards sorts the points into passed and upcoming lists. DistanceNotifier hands
 * each distance unchanged to every registered listener. The point helper builds each MapPoint from
 * a Checkpoint that has a distance along the route and an index.
 */
package com.lannonia.streetview.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannonia.include.Checkpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifierRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mapPointIsReportedOnceWhenTheDistancePassesIt() throws Exception {
        // The notifier needs a Context, and the points it receives also need one, so both use the
        // Robolectric application.
        MapPointNotifier notifier = new MapPointNotifier(context);
        final List<String> reached = new ArrayList<String>();
        // The listener records only names, in order, so the assertions check both that each point
        // is reported once and the order in which points are reported.
        notifier.addListener(new MapPointNotifier.MapPointListener() {
            @Override
            public void onMapPointReached(MapPoint point, int index) {
                reached.add(point.getName());
            }
        });
        // Given out of route order; "Start" lies behind the walk already and is never reported.
        notifier.reset(20f, Arrays.asList(point("Mill", 300, 1), point("Bridge", 100, 0), point("Start", 10, 2)), 0);

        // 99 is one metre short of Bridge at 100, so nothing has been reported yet.
        notifier.onDistanceChanged(99f);
        assertEquals(new ArrayList<String>(), reached);
        // Reaching 100 exactly is enough to report Bridge; the 150 that follows is still past
        // Bridge but must not report it a second time.
        notifier.onDistanceChanged(100f);
        notifier.onDistanceChanged(150f);
        assertEquals(Arrays.asList("Bridge"), reached);
        // 400 passes Mill at 300, and the 500 that follows adds nothing further.
        notifier.onDistanceChanged(400f);
        notifier.onDistanceChanged(500f);
        assertEquals(Arrays.asList("Bridge", "Mill"), reached);
        // Start, at 10, is below the 20 given to reset, so it counts as passed without ever
        // reaching the listener; this makes three passed points against only two reports.
        assertEquals(3, notifier.getPassedPoints().size());
        assertEquals(0, notifier.getUpcomingPoints().size());
    }

    @Test
    public void distanceNotifierHandsTheDistanceToEveryListener() {
        DistanceNotifier notifier = new DistanceNotifier();
        final List<Float> first = new ArrayList<Float>();
        final List<Float> second = new ArrayList<Float>();
        notifier.addListener(new DistanceListener() {
            @Override
            public void onDistanceChanged(float distance) {
                first.add(distance);
            }
        });
        notifier.addListener(new DistanceListener() {
            @Override
            public void onDistanceChanged(float distance) {
                second.add(distance);
            }
        });
        // Both listeners must see both values in the order sent, which shows that no listener
        // stops the others from being called.
        notifier.onDistanceChanged(12.5f);
        notifier.onDistanceChanged(40f);
        assertEquals(Arrays.asList(12.5f, 40f), first);
        assertEquals(Arrays.asList(12.5f, 40f), second);
    }

    /**
     * Every point sits at the same fixed coordinates on route 1; only the distance decides when it
     * is reached, and the index serves as both the checkpoint id and the MapPoint index.
     */
    private static MapPoint point(String name, double distance, int index) throws Exception {
        Checkpoint checkpoint = Checkpoint.builder().id(index).name(name).latitude(44.4).longitude(8.9)
                .distanceAlongRoute(distance).assocRouteId(1).build();
        return new MapPoint(checkpoint, RuntimeEnvironment.getApplication(), index);
    }
}
