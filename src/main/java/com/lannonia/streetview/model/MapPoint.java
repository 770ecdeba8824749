/*
 * Both public constructors feed one private constructor, taking either a route Checkpoint or one
 * JSON object of picture data. The type text comes from the app's resources, and MapPointNotifier
 * compares it to tell the two kinds apart. Distance is kept as a double and drives the order and
 * passing of points. The marker id is the only field that changes after construction.
 */
package com.lannonia.streetview.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.lannonia.include.Checkpoint;
import com.lannonia.streetview.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest along the route: a checkpoint or a Panoramio picture. The type is the text
 * of R.string.type_checkpoint or R.string.type_panopoint, and the index is the point's position
 * in the checkpoint list or in the Panoramio JSON list it was made from.
 */
public class MapPoint {

    /**
     * Localized text, so comparisons must use the same resource string rather than a literal.
     */
    private final String type;
    private final String name;
    private final LatLng position;
    private final double distance;
    /**
     * The position in the source list only. MapPointNotifier's indexes are positions in its sorted
     * list and can differ.
     */
    private final int index;
    /**
     * Id of the map marker drawn for this point, set by whoever draws it. MapPointNotifier finds
     * points by it.
     */
    private String markerId;

    /**
     * The caller supplies the index, and nothing here checks it against the checkpoint list.
     */
    public MapPoint(Checkpoint checkpoint, Context context, int index) {
        this(context.getString(R.string.type_checkpoint), checkpoint.getName(),
                new LatLng(checkpoint.getLatitude(), checkpoint.getLongitude()),
                checkpoint.getDistanceAlongRoute(), index);
    }

    /**
     * Reads the title under the key R.string.panoramio_photo_title, as PanoramioFragment does, and
     * the place under "latitude", "longitude" and "distance_along_route".
     */
    public MapPoint(JSONObject panoramio, Context context, int index) throws JSONException {
        // A missing or non-numeric key makes the org.json getters throw JSONException, and no
        // point is built.
        this(context.getString(R.string.type_panopoint),
                panoramio.getString(context.getString(R.string.panoramio_photo_title)),
                new LatLng(panoramio.getDouble("latitude"), panoramio.getDouble("longitude")),
                panoramio.getDouble("distance_along_route"), index);
    }

    private MapPoint(String type, String name, LatLng position, double distance, int index) {
        this.type = type;
        this.name = name;
        this.position = position;
        this.distance = distance;
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Metres along the route at which the point is reached.
     */
    public double getDistance() {
        return distance;
    }

    public int getIndex() {
        return index;
    }

    public String getMarkerId() {
        return markerId;
    }

    /**
     * Until this is called the id is null, and indexOfPoint never matches such a point.
     */
    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }
}
