/*
 * Plain holder for one route's details, filled from JSON by the Gson converter in
 * RouteDetailsDownloader, which then sets routeId to the id that was requested.
 */
package com.lannonia.streetview.gae;

import com.google.android.gms.maps.model.LatLng;
import com.lannonia.include.Checkpoint;
import com.lannonia.include.ExcludedPanoIds;
import com.lannonia.include.StreetViewBearing;

import java.util.List;

public class RouteDetails {
	public List<Checkpoint> checkpoints;
	public List<LatLng> coordinates;
	public List<ExcludedPanoIds> excludedPanoIds;
	public List<StreetViewBearing> bearings;
	public long routeId;
	
	public RouteDetails(long routeId, List<LatLng> coords) {
		this.routeId = routeId;
		this.coordinates = coords;
	}
}
