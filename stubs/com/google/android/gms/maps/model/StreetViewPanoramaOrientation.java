// Stand-in for Google Play services maps' com.google.android.gms.maps.model.StreetViewPanoramaOrientation,
// which no registry serves: the tilt and bearing of a point on a Street View panorama.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaOrientation {

    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaOrientation(float tilt, float bearing) {
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
