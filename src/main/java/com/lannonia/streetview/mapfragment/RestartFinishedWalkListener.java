/*
 * Confirm button of the dialog that is shown when the walk on the map is already finished.
 */
package com.lannonia.streetview.mapfragment;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Restarts a finished walk. It logs the route id, resets the walk, toggles walking once and
 * redraws with true. The reset must come before the toggle.
 */
class RestartFinishedWalkListener implements
        DialogInterface.OnClickListener {
final MapWalkFragment fragment;

RestartFinishedWalkListener(MapWalkFragment fragment) {
this.fragment = fragment;
}

@Override
public void onClick(DialogInterface dialog,
		int id)
{
	Map<String, String> eventMap = new HashMap<String, String>();
	// The route id is read before restartWalk, so the event names the route being restarted. The
	// key is the localized R.string.flurry_route_id text and the value is the id in decimal.
	eventMap.put(fragment.getString(R.string.flurry_route_id), String
			.valueOf(fragment.modelService.getRouteId()));
	FlurryAgent.logEvent("Start when finished reset", eventMap);
	fragment.modelService.restartWalk();
	fragment.modelService.toggleWalking();
	fragment.updateMapView(true);
}
}
