// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Polyline, which no
// registry serves: a line GoogleMap.addPolyline put on a map, keeping what it was drawn from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;

    /**
     * Made by GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        zIndex = options.getZIndex();
    }
}
