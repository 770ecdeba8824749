/*
 * Declares the map operations MapWalkFragment drives: camera and padding, the user marker, the
 * route line, map points and friend markers. MapWalkFragment holds either a MyMapFragment or a
 * NullMapFragment through this type, and its refreshMapFragment checks isMapReady before it sets
 * padding, moves the camera or redraws markers.
 */
package com.lannonia.streetview.mapfragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lannonia.streetview.events.FriendsWithCoordsEvent;
import com.lannonia.streetview.model.MapPoint;

import java.util.List;

public interface MapFragmentIface {
    void centerOnUser();

    boolean isMapReady();

    void setMapPadding(int left, int top, int right, int bottom);

    void moveCamera(CameraPosition position, boolean animate);

    void updateUserMarker(LatLng position);

    void setFriendsWithCoords(FriendsWithCoordsEvent event);

    void setListener(MyMapFragment.MyMapFragmentListener mapFragmentListener);

    /**
     * MapWalkFragment redraws by hiding the upcoming map points here and showing the passed ones
     * through showMapPoints, passing false for fromCurrentLocation.
     */
    void hideMapPoints(List<MapPoint> mapPoints);

    void showMapPoints(List<MapPoint> mapPoints, boolean fromCurrentLocation);

    void resetFriends();

    void createUserMarker(LatLng currentPosition);

    void drawGreenRoute(List<LatLng> routePoints, boolean followRoute);

    void clearMap();

    void updateFriendMarkers();
}
