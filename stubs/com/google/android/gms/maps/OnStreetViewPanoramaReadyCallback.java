// Stand-in for Google Play services maps' com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback,
// which no registry serves: told when a panorama can be used.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
