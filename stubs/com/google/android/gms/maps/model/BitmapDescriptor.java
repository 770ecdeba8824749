// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptor,
// which no registry serves: the picture of a marker, kept as a bitmap, a drawable resource id or
// the hue of the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
