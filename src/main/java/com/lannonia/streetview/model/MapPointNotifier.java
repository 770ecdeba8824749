/*
 * Takes two feeds. The walked distance advances a pointer through the sorted points and reports
 * each point reached. The user time is only kept for logging. reset loads a fresh set, and
 * addPointsFromJson swaps in the picture points. Both re-sort and recount the passed prefix
 * against the current distance without telling any listener. Marker lookups map a map marker back
 * to a position in the sorted list, which getPoint then resolves.
 */
package com.lannonia.streetview.model;

import android.content.Context;
import android.util.Log;

import com.lannonia.streetview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the route's map points in order of distance along the route and tells its listeners when
 * the walked distance reaches the next one. The first passedCount points are passed; indexes
 * given out by this class are positions in that order, so a passed point has the same index in
 * getPassedPoints().
 */
public class MapPointNotifier implements DistanceListener, UserTimeDetector.UserTimeListener {

    /**
     * Collections.sort is stable, so points at equal distances keep their earlier relative order.
     */
    private static final Comparator<MapPoint> BY_DISTANCE = new Comparator<MapPoint>() {
        @Override
        public int compare(MapPoint p1, MapPoint p2) {
            return Double.compare(p1.getDistance(), p2.getDistance());
        }
    };

    private final Context context;
    private List<MapPointListener> listeners = new ArrayList<MapPointListener>();
    private List<MapPoint> points = new ArrayList<MapPoint>();
    /**
     * Length of the passed prefix, always between 0 and points.size().
     */
    private int passedCount = 0;
    private float distance = 0f;
    /**
     * Used only in the log line for a reached point.
     */
    private long time = 0;

    public MapPointNotifier(Context context) {
        this.context = context;
    }

    public void addListener(MapPointListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the points. Points at or before the given distance count as passed without being
     * reported.
     */
    public void reset(float distance, List<MapPoint> newPoints, long time) {
        this.distance = distance;
        this.time = time;
        // Copied, so later changes to the caller's list do not reach the notifier.
        points = new ArrayList<MapPoint>(newPoints);
        // Example: points at 50, 200 and 120 with distance 130 sort to 50, 120, 200. That gives
        // passedCount 2, with nothing reported.
        sortAndCountPassed();
    }

    /**
     * Replaces the Panoramio points with points made from these JSON objects; each point's index
     * is its object's position in the list. Objects that cannot be read are left out.
     */
    public void addPointsFromJson(List<JSONObject> jsons) {
        // Points whose type text differs are kept, so only earlier picture points are dropped.
        String panoType = context.getString(R.string.type_panopoint);
        List<MapPoint> kept = new ArrayList<MapPoint>();
        for (MapPoint point : points) {
            if (!point.getType().equals(panoType))
                kept.add(point);
        }
        for (int i = 0; i < jsons.size(); i++) {
            try {
                // i is the position in the JSON list, so a skipped object leaves a gap in the
                // indexes of the rest.
                kept.add(new MapPoint(jsons.get(i), context, i));
            } catch (JSONException e) {
                Log.e(getClass().getName(), "Panoramio picture without a place: " + jsons.get(i));
            }
        }
        points = kept;
        // Uses the current distance, so pictures already behind the walker count as passed without
        // a report.
        sortAndCountPassed();
    }

    private void sortAndCountPassed() {
        Collections.sort(points, BY_DISTANCE);
        passedCount = 0;
        // <= makes a point at exactly the current distance count as passed.
        while (passedCount < points.size() && points.get(passedCount).getDistance() <= distance)
            passedCount++;
    }

    @Override
    public void onDistanceChanged(float newDistance) {
        // The passed count never falls, so a smaller distance reports nothing. Example: with 50
        // passed and 120 and 200 ahead, a distance of 210 reports 120 at index 1 and 200 at index
        // 2 in one call.
        distance = newDistance;
        // Each point is reported once, in route order, when the distance first reaches it.
        while (passedCount < points.size() && points.get(passedCount).getDistance() <= distance) {
            // Read before the increment, so it is the point's sorted position.
            int index = passedCount;
            MapPoint point = points.get(index);
            passedCount++;
            Log.d(getClass().getName(), "Reached " + point.getName() + " at user time " + time);
            for (MapPointListener listener : listeners)
                listener.onMapPointReached(point, index);
        }
    }

    @Override
    public void onUserTimeChanged(long userTime) {
        time = userTime;
    }

    public boolean isAtPoint(String markerId) {
        return indexOfPoint(markerId) != -1;
    }

    /**
     * Returns -1 when no point has a marker with this id.
     */
    public int indexOfPoint(String markerId) {
        // A linear search over passed and upcoming points alike.
        for (int i = 0; i < points.size(); i++) {
            // A null markerId matches nothing, so the result is -1.
            if (markerId != null && markerId.equals(points.get(i).getMarkerId()))
                return i;
        }
        return -1;
    }

    public List<MapPoint> getPassedPoints() {
        // Returns a copy, so callers may keep or change the list without affecting the notifier.
        return new ArrayList<MapPoint>(points.subList(0, passedCount));
    }

    public List<MapPoint> getUpcomingPoints() {
        return new ArrayList<MapPoint>(points.subList(passedCount, points.size()));
    }

    public MapPoint getPoint(int index) {
        // The index is a sorted position from indexOfPoint or onMapPointReached. It goes stale
        // once reset or addPointsFromJson re-sorts.
        return points.get(index);
    }

    public interface MapPointListener {
        void onMapPointReached(MapPoint point, int index);
    }
}
