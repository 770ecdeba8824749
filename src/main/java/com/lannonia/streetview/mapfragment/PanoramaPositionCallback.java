/*
 * Built for one UserPositionEvent and handed to a panorama request. When the panorama is ready, it
 * is moved to the event's LatLng and a PanoramaLocationReader is posted on the fragment's handler.
 * The StreetViewWrapper later gets the id of the panorama chosen near that point.
 */
package com.lannonia.streetview.mapfragment;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.lannonia.streetview.events.UserPositionEvent;

/**
 * Handles each position event. It moves the panorama, then reads the resulting location 500 ms
 * later, because the panorama resolves the new position asynchronously.
 */
class PanoramaPositionCallback implements
        OnStreetViewPanoramaReadyCallback {
final MapWalkFragment fragment;
final UserPositionEvent event;

PanoramaPositionCallback(MapWalkFragment fragment, UserPositionEvent event) {
this.fragment = fragment;
this.event = event;
}

@Override
public void onStreetViewPanoramaReady(
		final StreetViewPanorama panorama)
{
    panorama.setPosition(event.position);
    // read the panorama location after a short delay
    fragment.handler.postDelayed(new PanoramaLocationReader(this, panorama), 500);

}
}
