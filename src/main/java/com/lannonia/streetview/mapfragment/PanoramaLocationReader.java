/*
 * A delayed task posted by PanoramaPositionCallback. It reads the id of the panorama now shown and
 * hands it to the fragment's StreetViewWrapper, reaching the fragment through the callback that
 * posted it.
 */
package com.lannonia.streetview.mapfragment;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Runs on the fragment handler after the delay, and forwards nothing while panorama.getLocation() returns
 * null.
 */
class PanoramaLocationReader implements Runnable {
final StreetViewPanorama panorama;
final PanoramaPositionCallback outer;

PanoramaLocationReader(PanoramaPositionCallback o, StreetViewPanorama panorama) {
outer = o;
this.panorama = panorama;
}

@Override
public void run()
{
    if (panorama.getLocation() != null)
        outer.fragment.streetViewWrapper.onPanoramaLocationChanged(panorama.getLocation().panoId);
}
}
