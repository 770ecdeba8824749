// Stand-in for Google Play services maps' com.google.android.gms.maps.model.StreetViewPanoramaLocation,
// which no registry serves: where a Street View panorama stands and the id of its panorama.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {

    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(LatLng position, String panoId) {
        this.position = position;
        this.panoId = panoId;
    }
}
