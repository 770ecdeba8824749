// Stand-in for Google Play services maps' com.google.android.gms.maps.SupportStreetViewPanoramaFragment,
// which no registry serves: a support-library fragment whose view is a plain placeholder (no
// imagery is drawn) holding a StreetViewPanorama stand-in. The panorama is made with the view;
// callbacks asked for before that are answered then, later ones at once.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {

    private StreetViewPanorama panorama;
    private final List<OnStreetViewPanoramaReadyCallback> pendingCallbacks = new ArrayList<OnStreetViewPanoramaReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0x9e, 0xb8, 0xc9));
        panorama = new StreetViewPanorama();
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panorama.onPlaceholderClicked();
            }
        });
        List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<OnStreetViewPanoramaReadyCallback>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnStreetViewPanoramaReadyCallback callback : callbacks) {
            callback.onStreetViewPanoramaReady(panorama);
        }
        return placeholder;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama != null) {
            callback.onStreetViewPanoramaReady(panorama);
        } else {
            pendingCallbacks.add(callback);
        }
    }
}
