package com.lannonia.streetview.mapfragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lannonia.streetview.events.FriendsWithCoordsEvent;
import com.lannonia.streetview.model.MapPoint;

import java.util.List;

/**
 * Common surface for whatever fills the map slot. MapWalkFragment holds either a MyMapFragment or
 * a NullMapFragment behind it, and the NullMapFragment type means street view mode.
 */
public interface MapFragmentIface {
    void followUser();

    boolean isMapReady();

    void setPadding(int i, int i2, int i3, int i4);

    void animateCamera(CameraPosition cameraPosition, boolean z);

    void moveCamera(LatLng position);

    void showFriends(FriendsWithCoordsEvent event);

    void setMapListener(MyMapFragment.MyMapFragmentListener mapFragmentListener);

    void showMapPoints(List<MapPoint> mapPoints);

    void showRoute(List<MapPoint> mapPoints, boolean b);

    void clearMap();

    void addMarker(LatLng currentPosition);

    void drawPath(List<LatLng> routePoints, boolean b);

    void clearMarkers();

    void refreshOverlays();
}
