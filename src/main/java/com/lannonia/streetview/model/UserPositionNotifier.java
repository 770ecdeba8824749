/*
 * Turns a distance travelled along a polyline route into a map position and bearing, for the
 * walker and for friends. positionAlongRoute stores the route's points and total length, which
 * eventAtDistance reads, so it must run before distance callbacks give real positions; it also
 * caches the bearing that getBearing returns. onDistanceChanged pushes a UserPositionEvent to each
 * listener. onFilteredFriendsEvent arrives over the shared Otto bus, places each matched friend on
 * the current route, then posts and caches a FriendsWithCoordsEvent that the producer replays to
 * later subscribers; the constructor registers on the bus, so unregister ends delivery.
 */
package com.lannonia.streetview.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.lannonia.streetview.events.FilteredFriendsEvent;
import com.lannonia.streetview.events.FriendsWithCoordsEvent;
import com.lannonia.streetview.events.UserPositionEvent;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.ArrayList;
import java.util.List;

public class UserPositionNotifier implements DistanceListener {

    private List<LatLng> points = new ArrayList<>();
    private float totalDistance;
    private float bearing;

    private List<UserPositionListener> listeners = new ArrayList<>();

    /**
     * Set to empty lists before the constructor body registers on the bus, since Otto may call the
     * producer during registration and must not get null.
     */
    private FriendsWithCoordsEvent friendsWithCoords = new FriendsWithCoordsEvent(new ArrayList<VWUser>(), new ArrayList<LatLng>());

    public UserPositionNotifier() {
        BusProvider.getBus().register(this);
        points = new ArrayList<LatLng>();
    }

    public void unregister() {
        BusProvider.getBus().unregister(this);
    }

    public void addListener(UserPositionListener listener) {
        listeners.add(listener);
    }

    /**
     * Copies newPoints so later changes to the caller's list do not shift the stored route.
     */
    public LatLng positionAlongRoute(List<LatLng> newPoints, float newTotalDistance, float distance) {
        points = new ArrayList<>(newPoints);
        totalDistance = newTotalDistance;
        return locateAt(distance);
    }

    @Override
    public void onDistanceChanged(float newDistance) {
        for (UserPositionListener listener: listeners) {
            // A separate event is built for each listener, and each build walks the route from its
            // first point.
            listener.onUserPositionChanged(eventAtDistance(newDistance));
        }
    }

    @Subscribe
    public void onFilteredFriendsEvent(FilteredFriendsEvent event) {
        List<LatLng> friendCoords = new ArrayList<LatLng>();
        for (VWUser friend : event.matchedFriends) {
            // A friend's routes and distances are read as parallel lists: with routes [5, 9],
            // distances [100, 300] and routeId 9, index 1 gives 300 metres along this route.
            int indexOfRoute = friend.routes.indexOf(event.routeId);
            if (indexOfRoute != -1) {
                friendCoords.add(pointAtDistance(friend.distances.get(indexOfRoute)));
            } else {
                // they havent started the route yet
                friendCoords.add(pointAtDistance(0.0));
            }
        }
        // friendCoords is filled in matchedFriends order, so index i in both lists refers to the
        // same friend.
        friendsWithCoords = new FriendsWithCoordsEvent(event.matchedFriends, friendCoords);

        BusProvider.getBus().post(friendsWithCoords);
    }

    // Hands the cached value to new subscribers
    @Produce
    public FriendsWithCoordsEvent produceFriendsWithCoordsEvent() {
        return friendsWithCoords;
    }

    public float getBearing() {
        return bearing;
    }

    /**
     * Location.bearingTo returns the initial bearing in degrees east of true north.
     */
    public float bearingBetween(LatLng p1, LatLng p2) {
        Location loc1 = new Location("start");
        loc1.setLatitude(p1.latitude);
        loc1.setLongitude(p1.longitude);
        Location loc2 = new Location("end");
        loc2.setLatitude(p2.latitude);
        loc2.setLongitude(p2.longitude);
        return loc1.bearingTo(loc2);
    }

    private LatLng pointAtDistance(double distance) {
        return eventAtDistance(distance).position;
    }

    /**
     * Only this path updates the bearing field; friend positions and listener events leave it
     * unchanged.
     */
    private LatLng locateAt(double distance) {
        UserPositionEvent event = eventAtDistance(distance);

        bearing = event.bearing;

        return event.position;
    }

    private UserPositionEvent eventAtDistance(double distance) {

        // At or past the stored total length, the position clamps to the last point with the last
        // segment's heading.
        if(distance >= totalDistance && !points.isEmpty())
            return new UserPositionEvent(points.get(points.size() - 1), lastSegmentBearing());

        // Location.distanceBetween writes its result into an array, with index 0 holding the
        // length in metres.
        float segmentDistance[] = new float[1];
        segmentDistance[0] = 0;

        LatLng position = new LatLng(0, 0);
        float bearing = 0;
        double currentDistance = 0;
        // Sums segment lengths until the running total first exceeds distance; with segments of
        // 100 and 50 m and distance 120, the first total (100) is too short and the second (150)
        // is where interpolation happens.
        for (int i = 1; i<points.size(); i++){
            LatLng prev = points.get(i - 1);
            LatLng next = points.get(i);
            Location.distanceBetween(prev.latitude,prev.longitude,next.latitude,next.longitude,segmentDistance);
            currentDistance+=segmentDistance[0];
            if(distance < currentDistance){

                position = interpolate(currentDistance,distance,segmentDistance[0],prev,next);
                bearing = bearingBetween(prev, next);


                break;
            }
        }

        // Nothing found along the route: fall back to its last point
        if (position.equals(new LatLng(0, 0)) && points.size() != 0) {
            position = points.get(points.size() - 1);
            bearing = lastSegmentBearing();
        }

        return new UserPositionEvent(position, bearing);
    }

    // Linear interpolation along the segment from start to end
    public static LatLng interpolate(double segmentEndDistance, double distance,
                                     float segmentLength, LatLng start, LatLng end) {
        // With segment end 150, distance 120 and length 50, fraction is 1 - 30/50 = 0.4, so the
        // point lies 40% of the way from start to end in raw latitude and longitude degrees.
        double fraction = 1.0 - (segmentEndDistance - distance) / segmentLength;
        double latitude = start.latitude + (end.latitude - start.latitude) * fraction;
        double longitude = start.longitude + (end.longitude - start.longitude) * fraction;
        return new LatLng(latitude, longitude);
    }

    private float lastSegmentBearing() {
        // Reads the final two points, so the route needs at least two.
        return bearingBetween(points.get(points.size() - 2), points.get(points.size() - 1));
    }

    public interface UserPositionListener {
        void onUserPositionChanged(UserPositionEvent userPosition);
    }
}
