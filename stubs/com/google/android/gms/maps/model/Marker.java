// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker, which no
// registry serves: a marker that GoogleMap.addMarker put on a map. It keeps its id, position and
// picture; remove() takes it off the map's list of markers.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;

    /**
     * Made by GoogleMap.addMarker, which adds it to mapMarkers.
     */
    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        this.id = id;
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
