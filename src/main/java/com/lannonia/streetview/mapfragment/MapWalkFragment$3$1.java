package com.lannonia.streetview.mapfragment;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Runs on the fragment handler after the delay, and forwards nothing while panorama.getLocation() returns
 * null.
 */
class MapWalkFragment$3$1 implements Runnable {
final StreetViewPanorama panorama;
final MapWalkFragment$3 outer;

MapWalkFragment$3$1(MapWalkFragment$3 o, StreetViewPanorama panorama) {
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
