/*
 * showPanorama or attachFragment binds a fragment and requests its panorama asynchronously. Until
 * the panorama arrives, the panorama field is null and moveToLocation, turnTo and
 * onPanoramaLocationChanged do nothing. detachFragment drops the fragment, the panorama, the shown
 * panorama id and any route heading. The captured camera, routeId and rotating flag stay for the
 * next showPanorama. The shown panorama id is learned only from the fragment's change callback. A
 * route heading fetched on a panorama switch overrides every later setHeading bearing until the
 * next accepted switch or attach.
 */
package com.lannonia.streetview.mapfragment;

import android.app.Activity;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.lannonia.streetview.database.RouteDataAccess;

/**
 * Keeps the Street View panorama shown in the map slot in step with the walk. It moves the
 * panorama to each panorama found along the route, except those the route excludes, and while
 * rotating it turns the camera to the walking heading, or to the heading the route stores for the
 * panorama. Taps and touches on the panorama go to the listener.
 */
public class StreetViewWrapper implements MyStreetViewFragment.MyStreetViewFragmentListener {

	/**
	 * Same length as the camera animation in MyStreetViewFragment.
	 */
	private static final long ROTATION_DURATION = 500L;

	private final RouteDataAccess routeDataAccess;
	private final StreetViewWrapperListener listener;
	/**
	 * Non-null between attachFragment and detachFragment. It is also the check that drops a
	 * panorama arriving late from a replaced fragment.
	 */
	private MyStreetViewFragment fragment;
	private StreetViewPanorama panorama;
	/**
	 * Zoom and tilt for the next showPanorama, kept by captureCamera.
	 */
	private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
	/**
	 * Id the fragment last reported showing, or null after detach. onPanoramaLocationChanged
	 * ignores ids equal to it.
	 */
	private String panoId;
	private long routeId;
	private float heading;
	/**
	 * The heading the route stores for the panorama on show, or null. It wins over the walking
	 * bearing as long as that panorama shows.
	 */
	private Float panoHeading;
	/**
	 * The camera turns only while this is true. Headings are still recorded while it is false, so
	 * startRotation can catch up.
	 */
	private boolean rotating;

	public StreetViewWrapper(Activity activity, StreetViewWrapperListener listener) {
		routeDataAccess = new RouteDataAccess(activity);
		this.listener = listener;
	}

	public boolean hasFragment() {
		return fragment != null;
	}

	/**
	 * Turns the camera to the last heading at once and to every later one.
	 */
	public void startRotation() {
		rotating = true;
		turnTo(heading);
	}

	public void stopRotation() {
		rotating = false;
	}

	/**
	 * Only zoom and tilt of the kept camera are reused later, because showPanorama takes the
	 * bearing from its argument.
	 */
	public void captureCamera() {
		if (panorama != null) {
			camera = panorama.getPanoramaCamera();
		}
	}

	public void detachFragment() {
		fragment = null;
		panorama = null;
		panoId = null;
		panoHeading = null;
	}

	/**
	 * The bearing becomes the heading that startRotation turns to. panoHeading is cleared so that
	 * no heading from an earlier panorama wins.
	 */
	public void attachFragment(final MyStreetViewFragment fragment, float bearing) {
		this.fragment = fragment;
		heading = bearing;
		panoHeading = null;
		fragment.setListener(this);
		fragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
			@Override
			public void onStreetViewPanoramaReady(StreetViewPanorama readyPanorama) {
				// A fragment detached or replaced meanwhile no longer belongs to this wrapper.
				if (StreetViewWrapper.this.fragment == fragment) {
					panorama = readyPanorama;
				}
			}
		});
	}

	public void moveToLocation(LatLng position) {
		if (panorama != null) {
			panorama.setPosition(position);
		}
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	/**
	 * Makes the panorama fragment for the caller to put in place, opening at the position with the
	 * captured zoom and tilt and the given bearing.
	 */
	public SupportStreetViewPanoramaFragment showPanorama(LatLng position, float bearing, long routeId) {
		this.routeId = routeId;
		// Example: with captured zoom 1 and tilt 10, showPanorama(p, 90f, r) opens at zoom 1, tilt
		// 10 and bearing 90.
		MyStreetViewFragment newFragment = MyStreetViewFragment.newInstance(position,
				new StreetViewPanoramaCamera(camera.zoom, camera.tilt, bearing), this, this);
		attachFragment(newFragment, bearing);
		return newFragment;
	}

	public void setHeading(float bearing) {
		// Example: with panoHeading 45 and a walking bearing of 120, heading becomes 45. With
		// panoHeading null, it becomes 120.
		heading = panoHeading != null ? panoHeading : bearing;
		turnTo(heading);
	}

	/**
	 * panoId is the panorama found at the user's position. An excluded or already shown panorama
	 * leaves the view as it is.
	 */
	public void onPanoramaLocationChanged(String panoId) {
		// The cheap id comparison comes first, so repeated reports of the same panorama make no
		// database lookups.
		if (panorama == null || panoId.equals(this.panoId) || routeDataAccess.hasExcludedPano(panoId, routeId)) {
			return;
		}
		// this.panoId is not set here. It changes when the fragment reports the new panorama
		// through onStreetViewPanoramaChange.
		panorama.setPosition(panoId);
		// A null result clears any earlier route heading, so the walking bearing applies again
		// from the next setHeading.
		panoHeading = routeDataAccess.getHeading(panoId, routeId);
		if (panoHeading != null) {
			setHeading(panoHeading);
		}
	}

	private void turnTo(float bearing) {
		if (rotating && panorama != null) {
			// Zoom and tilt come from the live camera, so a zoom the user chose is kept and only
			// the bearing animates.
			StreetViewPanoramaCamera current = panorama.getPanoramaCamera();
			panorama.animateTo(new StreetViewPanoramaCamera(current.zoom, current.tilt, bearing), ROTATION_DURATION);
		}
	}

	@Override
	public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
		if (location != null) {
			panoId = location.panoId;
		}
	}

	@Override
	public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {
		// The tap orientation is not used; only the fact of a tap is passed on.
		listener.onOrientationChanged();
	}

	@Override
	public void onStreetViewTouched() {
		listener.onMapTouched();
	}

	public interface StreetViewWrapperListener {
		/**
		 * The panorama was tapped.
		 */
		public void onOrientationChanged();

		/**
		 * The user dragged over the panorama.
		 */
		public void onMapTouched();
	}
}
