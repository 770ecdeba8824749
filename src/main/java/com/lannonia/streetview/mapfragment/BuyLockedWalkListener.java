/*
 * The fragment and the route are fixed when the dialog is built. Which dialog and which button
 * were clicked are ignored, and only the route's id is passed on.
 */
package com.lannonia.streetview.mapfragment;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.lannonia.include.Route;

/**
 * Positive button of the locked-route dialog. It passes the route id to MainActivity.onWalkClicked
 * and logs the purchase.
 */
class BuyLockedWalkListener implements DialogInterface.OnClickListener {
              final MapWalkFragment fragment;
  final      Route route ;

BuyLockedWalkListener(MapWalkFragment fragment, Route route) {
this.fragment = fragment;
this.route = route;
}

@Override
public void onClick(DialogInterface dialog,
		int id)
{
	fragment.getMainActivity().onWalkClicked(route.getId());
	FlurryAgent.logEvent("Walk Purchased from Map");
}
}
