/*
 * Runs the walk screen: a dashboard, an overlay and one child in R.id.mapview that is either a map
 * (MyMapFragment) or a street view panorama, with mapFragment set to a NullMapFragment while
 * street view shows. Walk state comes from the ModelService that MainActivity hands out in
 * onResume or after a ServiceBoundEvent, and updateMapView pushes it into the dashboard, the
 * overlay and whichever view is showing. While resumed the fragment listens on the Otto bus for
 * position, time, distance, map point, GPS, download and friend events. It also forwards its
 * lifecycle calls to the StreetViewPanoramaView it builds in onCreateView.
 */
package com.lannonia.streetview.mapfragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.dialog.SpeedDialog;
import com.lannonia.streetview.dialog.SpeedDialogListener;
import com.lannonia.streetview.dialog.WalkFinishedDialog;
import com.lannonia.streetview.events.FriendsWithCoordsEvent;
import com.lannonia.streetview.events.GPSSignalEvent;
import com.lannonia.streetview.events.LeaveGroupEvent;
import com.lannonia.streetview.events.MapPointReachedEvent;
import com.lannonia.streetview.events.PanosDownloadedEvent;
import com.lannonia.streetview.events.ServiceBoundEvent;
import com.lannonia.streetview.events.StartWhenFinishedEvent;
import com.lannonia.streetview.events.UserDistanceEvent;
import com.lannonia.streetview.events.UserPositionEvent;
import com.lannonia.streetview.events.UserReachedEndEvent;
import com.lannonia.streetview.events.UserTimeEvent;
import com.lannonia.streetview.events.WalkSelectedEvent;
import com.lannonia.streetview.mapfragment.MyMapFragment.MyMapFragmentListener;
import com.lannonia.streetview.mapfragment.StreetViewWrapper.StreetViewWrapperListener;
import com.lannonia.streetview.model.MapPoint;
import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.DashboardView;
import com.lannonia.streetview.view.DashboardView.DashboardViewListener;
import com.lannonia.streetview.view.MapOverlayView;
import com.lannonia.streetview.view.MapOverlayView.MapOverlayViewListener;
import com.lannonia.streetview.view.MapOverlayView.TabType;
import com.lannonia.streetview.viewpageractivity.FragmentViewPagerActivity;

import java.util.HashMap;
import java.util.Map;

public class MapWalkFragment extends SherlockFragment
		implements SpeedDialogListener, MyMapFragmentListener, 
		StreetViewWrapperListener, DashboardViewListener, MapOverlayViewListener
{
	public static MapWalkFragment newInstance()
	{
		return new MapWalkFragment();
	}
	
	private final Bus bus = BusProvider.getBus();	

	/**
	 * Restores the CURRENT or TOTAL tab from the flag that onPause stored. The service can still
	 * be null if it is not bound yet, in which case onServiceBoundEvent does the refresh later.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		bus.register(this);
		boolean currentTabVisible = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(
						"CURRENT_TAB_VISIBLE", false);
		overlayView
				.selectTab(currentTabVisible ? TabType.CURRENT : TabType.TOTAL);
		dashboardView.setCurrentTabResetButtonVisibility(currentTabVisible);
		
		modelService = ((MainActivity)getActivity()).getModelService();
		if(modelService != null)
			refreshData();

        streetViewPanoramaView.onResume();
	}
	
	/**
	 * Covers the case where onResume found no service: the refresh runs once binding finishes.
	 */
	@Subscribe public void onServiceBoundEvent(ServiceBoundEvent e)
	{
		modelService = ((MainActivity)getActivity()).getModelService();
		refreshData();
	}

	/**
	 * The flag only reaches moveCamera as its animate argument, so false moves the camera without
	 * animation. updateMapMarkers clears the map in either case.
	 */
	private void refreshData()
	{
		updateMapView(false);
	}
	
	/**
	 * Unregisters first so that no bus event touches the views while paused. The stored flag is
	 * overlayView.isInteractive(), which onResume reads back as CURRENT_TAB_VISIBLE.
	 */
	@Override
	public void onPause()
	{
		bus.unregister(this);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sharedPreferences.edit().putBoolean("CURRENT_TAB_VISIBLE", overlayView.isInteractive()).apply();

        streetViewPanoramaView.onPause();
		
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * STREET_VIEW records whether the wrapper currently holds a panorama fragment. onCreateView
	 * reads it to decide between street view and the map when the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  outState.putBoolean("FULL_SCREEN", fullScreen);
	  outState.putBoolean("STREET_VIEW", streetViewWrapper.hasFragment());
      outState.putBoolean("MY_LOCATION_LOCKED", overlayView.isLocateMeActive());
      streetViewPanoramaView.onSaveInstanceState(outState);
	  super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		streetViewPanoramaView.onLowMemory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.custom_map_view, container, false);
		dashboardView = (DashboardView) v.findViewById(R.id.dashboard_view);
		overlayView = (MapOverlayView) v.findViewById(R.id.map_overlay_view);
		// A fresh start opens the map; a saved state restores street view, with a NullMapFragment
		// as placeholder, unless it saved false.
		if(savedInstanceState != null && savedInstanceState.getBoolean("STREET_VIEW", true))
		{
			mapFragment = new NullMapFragment();
			enterFullScreen();
		}
		else
			showMyMapFragment();

        // The panorama view is created after the layout. onNewUserPosition reads its panorama
        // asynchronously, and the lifecycle overrides in this class forward to it.
        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
        streetViewPanoramaView = new StreetViewPanoramaView(getActivity(),options);
        streetViewPanoramaView.onCreate(savedInstanceState);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.map_walk, menu);
	}

	/**
	 * Returns true for every item, including ids that neither case handles.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			FlurryAgent.logEvent("Back From Map Clicked");
			getActivity().onBackPressed();
			break;

		case R.id.friends_icon:
			getMainActivity().onWalkMatesMenuTapped();
			break;
		}
		return true;
	}
	
	final MainActivity getMainActivity()
	{
		return (MainActivity)getActivity();
	}

	/**
	 * The StreetViewWrapper is created here, after onCreateView, so code that uses it must not run
	 * before this point. Locate-me starts active on every creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		((SherlockFragmentActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.Map));
        ((SherlockFragmentActivity)getActivity()).getSupportActionBar().setLogo(R.drawable.logo_back);
		dialogBuilder = new AlertDialog.Builder(getActivity());
		streetViewWrapper = new StreetViewWrapper(getActivity(), this);
		onLocateMeRequested();
		overlayView.activateLocateMe();
		streetViewWrapper.startRotation();
	}

	/**
	 * executePendingTransactions makes the replace take effect immediately, so the new
	 * MyMapFragment is in place before switchToMap calls refreshMapFragment on it.
	 */
	private void showMyMapFragment()
	{
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction mapFragmentTransaction = fm.beginTransaction();
		mapFragment = MyMapFragment.newInstance();
		mapFragmentTransaction.replace(R.id.mapview, (MyMapFragment) mapFragment, "map_fragment_tag");
		mapFragmentTransaction.commit();
        fm.executePendingTransactions();
		overlayView.resetStreetViewButton();
	}
	
	/**
	 * A NullMapFragment means street view is showing, so the refresh re-shows the panorama instead
	 * of touching a map.
	 */
	public void updateMapView(boolean clearExistingMarkers)
	{
		updateDashboard();
		updateOverlay();

		if(mapFragment instanceof NullMapFragment)
		{
			showStreetView();
		}
		else
		{
			refreshMapFragment(clearExistingMarkers);
		}
	}

	/**
	 * The listeners are attached even when the service is null, so the dashboard and overlay
	 * buttons still reach this fragment.
	 */
	private void updateDashboard()
	{
		if(modelService != null)
		{
			dashboardView.setGoStopButtonVisibilities(modelService.isWalking(), modelService.hasRoutePoints());
			dashboardView.setTotalDistanceText(modelService.getRouteLength());
			updateDistance(modelService.getWalkedDistance());
			updateUserTime(modelService.getWalkTime());
			updateInputType(modelService.getInputType());
			dashboardView.setTreadmillSpeed(modelService.getTreadmillSpeed());
			dashboardView.setGpsStatusText(modelService.getGpsStatus());
			dashboardView.setResetButtonVisibility(	modelService.getWalkTime(), modelService.isWalking());
		}
		dashboardView.setListener(this);
		overlayView.setListener(this);
	}
	
	/**
	 * The tab is GPS when the input type string equals the gps_input_type resource, and TREADMILL
	 * for any other value.
	 */
	private void updateOverlay()
	{
		if(modelService != null)
		{
			overlayView.setProgressViewVisibility(modelService.isDownloadingPanos());
			overlayView.selectTab(modelService.getInputType().equals(
					getString(R.string.gps_input_type)) ? TabType.GPS
					: TabType.TREADMILL);
			overlayView.setStreetViewButtonVisibility(modelService.getRouteId());
		}
	}

	/**
	 * If the map is not ready yet, only the listener is set. onMapInitialized calls back here to
	 * finish padding, markers and camera once the map exists.
	 */
	private void refreshMapFragment(boolean clearExistingMarkers)
	{
		if (mapFragment.isMapReady())
		{
			updateMapMarkers();
            mapFragment.setMapPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.map_padding_bottom));
            mapFragment.moveCamera(modelService.getCameraPosition(), clearExistingMarkers);
        }
		mapFragment.setListener(this);
	}

	/**
	 * Completes the refresh that refreshMapFragment postponed while the map was not ready.
	 */
	@Override
	public void onMapInitialized()
	{
		refreshMapFragment(false);
	}

	@Override
	public void onMapLoaded()
	{
	}
	
	/**
	 * Rebuilds every marker from the service state. clearMap runs first, so repeated calls do not
	 * stack duplicate routes or markers.
	 */
	private void updateMapMarkers()
	{
		if(modelService != null)
		{
			mapFragment.clearMap();
			mapFragment.drawGreenRoute(modelService.getRoutePoints(), false);
			mapFragment.createUserMarker(modelService.getCurrentPosition());
			mapFragment.showMapPoints(modelService.getPassedMapPoints(), false);
			mapFragment.hideMapPoints(modelService.getUpcomingMapPoints());
			mapFragment.updateFriendMarkers();
		}
	}
	
	/**
	 * A locked route only gets the purchase prompt and returns without toggling. For an unlocked
	 * route the walking state is logged before toggleWalking, so the event records the state as it
	 * was before the click.
	 */
	@Override
	public void onGoStopClicked()
	{
		RouteDataAccess dba = new RouteDataAccess(getActivity());
		Route route = dba.getRoute(modelService.getRouteId());
		if(!route.getUnlocked())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.buy_this_walk))
					.setCancelable(true)
					.setNegativeButton(getString(R.string.No), null)
					.setPositiveButton(getString(R.string.Yes),
							new BuyLockedWalkListener(this, route));
			builder.show();
			return;
		}
		
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("Currently Walking", String.valueOf(modelService.isWalking()));
		FlurryAgent.logEvent("Play/Pause Button Clicked", eventMap);
		modelService.toggleWalking();
		updateDashboard();
		updateOverlay();
	}

	/**
	 * The dialog shows the stored speed converted by Util.toLocaleSpeed. onSpeedSelected converts
	 * the chosen value back with Util.convertSpeedToMs before storing it.
	 */
	@Override
	public void onInputTypeClicked()
	{
		FlurryAgent.logEvent("Adjust Button Clicked");
		DialogFragment dialogFragment = new SpeedDialog(this, Util.toLocaleSpeed(modelService.getTreadmillSpeed(), getActivity()));
		dialogFragment.show(this.getFragmentManager(), "Input Type");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
        streetViewPanoramaView.onDestroy();
	}
	
	/**
	 * After saveProgress, time and distance are redrawn so that the dashboard uses the new saved
	 * values.
	 */
	@Override
	public void onCurrentTabResetClicked()
	{
		modelService.saveProgress();
		updateUserTime(modelService.getWalkTime());
		updateDistance(modelService.getWalkedDistance());
	}

	/**
	 * Choosing a speed also switches the service to treadmill input before the speed is stored.
	 */
	@Override
	public void onSpeedSelected(double speed)
	{
		modelService.useTreadmillInput();
		modelService.setTreadmillSpeed((float) Util.convertSpeedToMs(speed, getActivity()));
		this.updateDashboard();
	}
	
	/**
	 * Only asks for confirmation. The restart itself happens in RestartWalkListener when the user
	 * taps Yes.
	 */
	@Override
	public void onResetClicked()
	{
		FlurryAgent.logEvent("Reset Button Clicked");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.restart_walk))
				.setCancelable(true)
				.setNegativeButton(getString(R.string.No), null)
				.setPositiveButton(getString(R.string.Yes),
						new RestartWalkListener(this));
		builder.show();
	}
	
	/**
	 * Only markers that the service recognises as map points open the detail screen. Any other
	 * marker is ignored.
	 */
	@Override
	public void onMarkerSelected(Marker marker)
	{
		if(modelService.isMapPointMarker(marker))
			openRouteDetail(modelService.getMapPointIndex(marker));
	}

	private void openRouteDetail(int index)
	{
		Intent myIntent = new Intent(getActivity(), FragmentViewPagerActivity.class);
		myIntent.putExtra(getActivity().getString(R.string.intent_id), index);
		getActivity().startActivity(myIntent);
		if(modelService!=null)
			modelService.updateNotification();
	}

	@Override
	public void onCameraChanged(CameraPosition position)
	{
		if(modelService!=null)
			modelService.setCameraPosition(position);
	}
	
	@Subscribe public void onLeaveGroupEvent(LeaveGroupEvent e)
	{
		mapFragment.resetFriends();
		updateMapMarkers();
	}
	
	/**
	 * The user marker moves on every position. Centering the map and turning street view to the
	 * event bearing happen only while locate-me is active.
	 */
	@Subscribe public void onNewUserPosition(final UserPositionEvent event)
	{
        streetViewPanoramaView.getStreetViewPanoramaAsync(new PanoramaPositionCallback(this, event));
		mapFragment.updateUserMarker(event.position);
		if(overlayView.isLocateMeActive())
		{
			mapFragment.centerOnUser();
			streetViewWrapper.setHeading(event.bearing);
		}
	}
	
	@Subscribe public void onNewUserTime(UserTimeEvent event)
	{
		updateUserTime(event.time);
	}
	
	/**
	 * The second argument is the saved time while the overlay is interactive (the state stored as
	 * CURRENT_TAB_VISIBLE), and 0 otherwise.
	 */
	private void updateUserTime(long time)
	{
		if(modelService!=null)
			dashboardView.setUserTimeText(time,
					overlayView.isInteractive() ? modelService.getSavedTime()
							: 0);			
	}
	
	@Subscribe public void onNewUserDistance(UserDistanceEvent event)
	{
		updateDistance(event.distance);
	}
	
	/**
	 * Same rule as updateUserTime: the saved distance is passed only while the overlay is
	 * interactive, otherwise 0f.
	 */
	private void updateDistance(float distance)
	{
		if(modelService!=null)
			dashboardView.setDistanceTraveled(distance,
					overlayView.isInteractive() ? modelService.getSavedDistance()
							: 0f);
	}
	
	/**
	 * Shows the buttons in the not-walking state before opening the finished dialog.
	 */
	@Subscribe public void onUserReachedEnd(UserReachedEndEvent event)
	{
		if(modelService!=null)
			dashboardView.setGoStopButtonVisibilities(false, modelService.hasRoutePoints());
		
		DialogFragment d = WalkFinishedDialog.newInstance(event);
		d.show(getActivity().getSupportFragmentManager(), "");
	}
	
	/**
	 * On the map, markers are redrawn and the point's detail opens. In street view only a toast
	 * names the reached point, looked up by the event index.
	 */
	@Subscribe public void onMapPointReached(MapPointReachedEvent event)
	{
		if(!streetViewWrapper.hasFragment())
		{
			updateMapMarkers();
			openRouteDetail(event.index);
		}
		else
		{
			MapPoint mapPoint = modelService.getMapPoint(event.index);
			Toast.makeText(getActivity(), "You have arrived at " + mapPoint.getName(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks whether to restart the already completed walk. RestartFinishedWalkListener acts on Yes.
	 */
	@Subscribe public void onStartWhenFinishedEvent(StartWhenFinishedEvent event)
	{
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put(getString(R.string.flurry_route_id), String.valueOf(modelService.getRouteId()));
		FlurryAgent.logEvent("Play/Pause selected on finished route.", eventMap);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.walk_complete_already))
        .setCancelable(true)
        .setNegativeButton(getString(R.string.No), null)
        .setPositiveButton(getString(R.string.Yes), new RestartFinishedWalkListener(this));
        builder.create().show();
	}
	
	/**
	 * Passes true, so the camera move to the new walk is animated.
	 */
	@Subscribe public void onNewWalkSelected(WalkSelectedEvent event)
	{
		if(isResumed())
			updateMapView(true);
	}
	
	@Subscribe public void onGpsSignalEvent(GPSSignalEvent event)
	{
		if(modelService!=null){
			dashboardView.setGoStopButtonVisibilities(modelService.isWalking(), modelService.hasRoutePoints());
			dashboardView.setGpsStatusText(modelService.getGpsStatus());
		}
	}
	
	@Subscribe public void onPanosDownloaded(PanosDownloadedEvent event)
	{
		updateMapMarkers();
		overlayView.setProgressViewVisibility(false);
	}
	
	@Subscribe public void onFriendsWithCoords(FriendsWithCoordsEvent event)
	{
		mapFragment.setFriendsWithCoords(event);
	}

	/**
	 * In street view, locate-me restarts the panorama rotation instead of centering a map.
	 */
	@Override
	public void onLocateMeRequested()
	{
		if(!streetViewWrapper.hasFragment())
			mapFragment.centerOnUser();
		else
			streetViewWrapper.startRotation();
	}
	
	/**
	 * Toggles the view. A NullMapFragment means street view is showing, and its camera is captured
	 * before switching back to the map. Menu touch is disabled while street view is shown.
	 */
	@Override
	public void onStreetViewRequested()
	{
		if(mapFragment instanceof NullMapFragment)
		{
			streetViewWrapper.captureCamera();
			switchToMap();
			getMainActivity().setMenuTouchEnabled(true);
		}
		else
		{
			showStreetView();
			getMainActivity().setMenuTouchEnabled(false);
		}
	}

	/**
	 * After recreation the panorama fragment may still sit in R.id.mapview. It is then reattached
	 * to the wrapper and repositioned instead of replaced. mapFragment then becomes a
	 * NullMapFragment, so map calls from bus events no longer reach the detached map.
	 */
	private void showStreetView()
	{
		Fragment mapFragmentOld = getChildFragmentManager().findFragmentById(R.id.mapview);
		if(mapFragmentOld!=null && mapFragmentOld instanceof SupportStreetViewPanoramaFragment)
		{
			streetViewWrapper.attachFragment((MyStreetViewFragment)mapFragmentOld, modelService.getBearing());
			streetViewWrapper.moveToLocation(modelService.getCurrentPosition());
			streetViewWrapper.setRouteId(modelService.getRouteId());
			onLocateMeRequested();
		}
		else
		{
			SupportStreetViewPanoramaFragment streetViewFragment =
					streetViewWrapper.showPanorama(modelService.getCurrentPosition(),
							modelService.getBearing(), modelService.getRouteId());
			getChildFragmentManager().beginTransaction().replace(R.id.mapview, streetViewFragment).commit();
		}
		
		overlayView.highlightStreetViewButton();
		mapFragment = new NullMapFragment();
		enterFullScreen();
	}

	/**
	 * The map fragment is installed and refreshed before the wrapper lets go of the panorama.
	 */
	private void switchToMap()
	{
		showMyMapFragment();
		refreshMapFragment(false);
		streetViewWrapper.detachFragment();
		exitFullScreen();
	}
	
	private void updateInputType(String inputType)
	{
		if (inputType.equals(getString(R.string.gps_input_type)))
			dashboardView.showGpsMode();
		else
			dashboardView.showTreadmillMode();
	}

	private void exitFullScreen()
	{
		clearFullScreenFlag();
		overlayView.applyMyLocationLayout(false);
	}
	
	private void clearFullScreenFlag()
	{
		fullScreen = false;
	}
	
	private void enterFullScreen()
	{
		setFullScreenFlag();
		overlayView.applyMyLocationLayout(false);		
	}

	private void setFullScreenFlag()
	{
		fullScreen = true;
	}
	
	/**
	 * Street view with the flag set clears it. Any other case sets it, so on the map this always
	 * leaves fullScreen true.
	 */
	@Override
	public void onOrientationChanged()
	{
		if(streetViewWrapper.hasFragment() && fullScreen)
			clearFullScreenFlag();
		else
			setFullScreenFlag();
	}
	
	/**
	 * Touching the map cancels locate-me and stops the street view rotation.
	 */
	@Override
	public void onMapTouched()
	{
		overlayView.resetLocateMeButton();
		streetViewWrapper.stopRotation();
	}

	AlertDialog.Builder dialogBuilder;
	StreetViewWrapper streetViewWrapper;
	DashboardView dashboardView;
	MapOverlayView overlayView;
	/**
	 * Null until MainActivity has a bound service. Some paths check this, and others assume it is
	 * set.
	 */
	ModelService modelService;
	private StreetViewPanoramaView streetViewPanoramaView;
	/**
	 * MyMapFragment while the map shows, NullMapFragment while street view shows. The instanceof
	 * NullMapFragment test is how this class detects street view.
	 */
	private MapFragmentIface mapFragment;
    private boolean fullScreen;

    /**
     * Bound to the thread that constructs the fragment. PanoramaPositionCallback posts its delayed
     * panorama read through it.
     */
    Handler handler = new Handler();
}
