// Stand-in for Google Play services maps' com.google.android.gms.maps.CameraUpdate, which no
// registry serves: a camera move made by CameraUpdateFactory, either to a camera position or to
// the view that fits a box of points.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this move, for a map of width x height pixels. A box is centred and given
     * the highest zoom at which it fits inside the padding (Web Mercator, 256 dp tiles); while the
     * map has no size yet the zoom stays as it was.
     */
    CameraPosition applyTo(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            return position;
        }
        LatLng center = bounds.getCenter();
        float zoom = current.zoom;
        if (width > 0 && height > 0) {
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double tile = 256 * density;
            double zoomX = log2((width - 2 * padding) / tile / lngFraction);
            double zoomY = log2((height - 2 * padding) / tile / latFraction);
            double fit = Math.min(zoomX, zoomY);
            // Padding wider than the map gives NaN and a very large box a zoom below the
            // lowest; both take the lowest zoom.
            zoom = fit > MIN_ZOOM ? (float) Math.min(MAX_ZOOM, fit) : MIN_ZOOM;
        }
        return new CameraPosition(center, zoom, 0f, 0f);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
