// Stand-in for Google Play services maps' com.google.android.gms.maps.StreetViewPanorama, which no
// registry serves. No imagery is fetched: the panorama keeps the position, panorama id and camera
// it is given and tells its change listener when it stands somewhere new. With no imagery to
// search, panoramas stand on a grid of 0.0001 degrees (about 10 m): a position's panorama is the
// nearest grid point, and its id is that point as "latitude,longitude" with four decimals. A tap
// on the placeholder view is a click at the camera's orientation.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import java.util.Locale;

public final class StreetViewPanorama {

    private static final double GRID = 10000;

    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private boolean userNavigationEnabled = true;
    private OnStreetViewPanoramaChangeListener changeListener;
    private OnStreetViewPanoramaClickListener clickListener;

    StreetViewPanorama() {
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) {
        clickListener = listener;
    }

    /**
     * Nothing is drawn, so the camera is where the animation would end at once.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void setPosition(LatLng position) {
        LatLng panorama = new LatLng(Math.round(position.latitude * GRID) / GRID, Math.round(position.longitude * GRID) / GRID);
        moveTo(panorama, String.format(Locale.US, "%.4f,%.4f", panorama.latitude, panorama.longitude));
    }

    /**
     * radius: metres around the position to look for a panorama in; every position has one here.
     */
    public void setPosition(LatLng position, int radius) {
        setPosition(position);
    }

    /**
     * A grid id names its panorama's position; for any other id the position is not known here, so
     * the last one is kept.
     */
    public void setPosition(String panoId) {
        String[] parts = panoId.split(",");
        try {
            moveTo(new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])), panoId);
        } catch (RuntimeException notAGridId) {
            moveTo(location == null ? null : location.position, panoId);
        }
    }

    /**
     * Null until a position has been given.
     */
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    private void moveTo(LatLng position, String panoId) {
        if (location != null && panoId.equals(location.panoId)) {
            return;
        }
        location = new StreetViewPanoramaLocation(position, panoId);
        if (changeListener != null) {
            changeListener.onStreetViewPanoramaChange(location);
        }
    }

    void onPlaceholderClicked() {
        if (clickListener != null) {
            clickListener.onStreetViewPanoramaClick(new StreetViewPanoramaOrientation(camera.tilt, camera.bearing));
        }
    }

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaClickListener {
        void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
    }
}
