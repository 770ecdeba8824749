// Stand-in for Google Play services maps' com.google.android.gms.maps.StreetViewPanoramaOptions,
// which no registry serves. The app sets no option, so a panorama made with it starts with no
// position and a level camera facing north.
package com.google.android.gms.maps;

public final class StreetViewPanoramaOptions {
}
