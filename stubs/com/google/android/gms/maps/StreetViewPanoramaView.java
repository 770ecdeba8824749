// Stand-in for Google Play services maps' com.google.android.gms.maps.StreetViewPanoramaView, which
// no registry serves: a view holding a StreetViewPanorama stand-in (no imagery is drawn). The
// panorama is made in onCreate, which answers the callbacks asked for before it; onDestroy drops
// it. The saved state keeps the panorama's position and id.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaView extends FrameLayout {

    private static final String STATE_KEY = "StreetViewPanoramaView_location";

    private StreetViewPanorama panorama;
    private final List<OnStreetViewPanoramaReadyCallback> pendingCallbacks = new ArrayList<OnStreetViewPanoramaReadyCallback>();

    public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
    }

    public final void onCreate(Bundle savedInstanceState) {
        panorama = new StreetViewPanorama();
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state != null) {
            if (state.containsKey("latitude")) {
                panorama.setPosition(new LatLng(state.getDouble("latitude"), state.getDouble("longitude")));
            }
            panorama.setPosition(state.getString("panoId"));
        }
        List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<OnStreetViewPanoramaReadyCallback>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnStreetViewPanoramaReadyCallback callback : callbacks) {
            callback.onStreetViewPanoramaReady(panorama);
        }
    }

    /**
     * Nothing is drawn or fetched, so there is nothing to start or stop.
     */
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onSaveInstanceState(Bundle outState) {
        StreetViewPanoramaLocation location = panorama == null ? null : panorama.getLocation();
        if (location != null) {
            Bundle state = new Bundle();
            if (location.position != null) {
                state.putDouble("latitude", location.position.latitude);
                state.putDouble("longitude", location.position.longitude);
            }
            state.putString("panoId", location.panoId);
            outState.putBundle(STATE_KEY, state);
        }
    }

    public final void onDestroy() {
        panorama = null;
    }

    /**
     * Nothing is cached, so there is nothing to free.
     */
    public final void onLowMemory() {
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama != null) {
            callback.onStreetViewPanoramaReady(panorama);
        } else {
            pendingCallbacks.add(callback);
        }
    }
}
