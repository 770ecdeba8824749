// Stand-in for Google Play services maps' com.google.android.gms.maps.model.StreetViewPanoramaCamera,
// which no registry serves: the zoom, tilt and bearing a Street View panorama is seen with.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {

    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
