// Stand-in for Google Play services maps' com.google.android.gms.maps.UiSettings, which no registry
// serves: which of the map's own controls are on. The stand-in draws no controls; it keeps the
// settings.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
