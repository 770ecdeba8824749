/*
 * Confirm button of the restart dialog. Unlike RestartFinishedWalkListener, it leaves the walking
 * state as it is and logs no route id.
 */
package com.lannonia.streetview.mapfragment;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

/**
 * Confirms a restart. The model is reset before updateMapView(true) redraws the dashboard and
 * markers.
 */
class RestartWalkListener implements DialogInterface.OnClickListener {
final MapWalkFragment fragment;

RestartWalkListener(MapWalkFragment fragment) {
this.fragment = fragment;
}

@Override
public void onClick(DialogInterface dialog,
		int id)
{
	FlurryAgent.logEvent("Walk Reset");
	fragment.modelService.restartWalk();
	fragment.updateMapView(true);
}
}
