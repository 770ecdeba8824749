// Stand-in for Google Play services maps' com.google.android.gms.maps.StreetViewPanorama, which no
// registry serves. No imagery is fetched: the panorama keeps the position, panorama id and camera
// it is given and tells its change listener when it stands somewhere new. With no imagery to
// search, a position's panorama id is the position itself as "latitude,longitude". A tap on the
// placeholder view is a click at the camera's orientation.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public final class StreetViewPanorama {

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
        moveTo(position, position.latitude + "," + position.longitude);
    }

    /**
     * radius: metres around the position to look for a panorama in; every position has one here.
     */
    public void setPosition(LatLng position, int radius) {
        setPosition(position);
    }

    /**
     * The position of a panorama given by id is not known here, so the last one is kept.
     */
    public void setPosition(String panoId) {
        moveTo(location == null ? null : location.position, panoId);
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
