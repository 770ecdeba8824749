/*
 * Implements MapFragmentIface with empty methods, so each call is ignored and nothing is drawn or
 * reported to a listener.
 */
package com.lannonia.streetview.mapfragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lannonia.streetview.events.FriendsWithCoordsEvent;
import com.lannonia.streetview.model.MapPoint;

import java.util.List;

public class NullMapFragment implements MapFragmentIface {

	@Override
	public void centerOnUser() {
	}

	@Override
	public void resetFriends() {}

	@Override
	public void showMapPoints(List<MapPoint> mapPoints, boolean fromCurrentLocation) {}

	@Override
	public void hideMapPoints(List<MapPoint> mapPoints) {}

	@Override
	public void drawGreenRoute(List<LatLng> routePoints, boolean followRoute) {}

	@Override
	public void updateUserMarker(LatLng loc) {}

	@Override
	public void createUserMarker(LatLng loc) {
	}

	@Override
	public void moveCamera(CameraPosition cameraPosition, boolean animate) {}

	@Override
	public void setListener(MyMapFragment.MyMapFragmentListener myMapFragmentListener) {}

	@Override
	public void clearMap() {}

	@Override
	public boolean isMapReady() {
		return false;
	}

	@Override
	public void setFriendsWithCoords(FriendsWithCoordsEvent event) {}

	@Override
	public void updateFriendMarkers() {}

	@Override
	public void setMapPadding(int left, int top, int right, int bottom) {}

}
