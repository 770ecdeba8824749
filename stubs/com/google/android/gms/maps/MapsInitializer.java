// Stand-in for Google Play services maps' com.google.android.gms.maps.MapsInitializer, which no
// registry serves. The stand-in map draws nothing, so there is nothing to set up before the
// factories are used.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
