/*
 * Wraps the Google Maps support fragment to draw routes, point markers, the user's own marker and
 * friends' markers with round profile pictures. It forwards marker taps, camera state, map loading
 * and touch moves to a single listener. initMap obtains the map once, after onActivityCreated has
 * read the marker sizes from resources, and most drawing methods then use the map without a null
 * check. Friend markers are kept in a BiMap keyed by user and refreshed from the last
 * FriendsWithCoordsEvent, whose friends and coords lists are matched by index. Profile pictures
 * load asynchronously into Picasso targets that clearMap detaches from their markers.
 */
package com.lannonia.streetview.mapfragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.FriendsWithCoordsEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.model.MapPoint;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.view.RoundedTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyMapFragment extends SupportMapFragment implements
		com.google.android.gms.maps.GoogleMap.OnMarkerClickListener,
		TouchableWrapper.TouchableWrapperListener, MapFragmentIface {

	GoogleMap map;
	MyMapFragmentListener listener;
	public View view;
	public TouchableWrapper touchableWrapper;
	private boolean mapReady;
	private Marker userMarker;
	/**
	 * Starts with empty lists, so updateFriendMarkers before any event adds no markers.
	 */
	private FriendsWithCoordsEvent friendsEvent = new FriendsWithCoordsEvent(new ArrayList<VWUser>(), new ArrayList<LatLng>());
	private int cpMarkerPicWidth;
	private int cpMarkerPicHeight;
	private int cpMarkerWidth;
	private int cpMarkerHeight;
	private int cpMarkerPicOffset;
	private float strokeWidth;
	/**
	 * One marker per friend, used to move an existing marker instead of adding a second one and to
	 * remove markers of users who left the list.
	 */
	BiMap<VWUser,Marker> friendMarkers = HashBiMap.<VWUser,Marker>create();
	/**
	 * Records true for markers added by showMapPoints and false for those from hideMapPoints;
	 * emptied together with the map in clearMap.
	 */
	Map<Marker,Boolean> markerFlags = new HashMap<Marker,Boolean>();
	/**
	 * Targets whose picture may still be loading; the list also keeps a strong reference, since
	 * Picasso holds a Target only weakly.
	 */
	List<BaseTarget> pendingTargets = new ArrayList<BaseTarget>();
	private int userMarkerWidth;
	private int userMarkerHeight;
	private int userMarkerPicOffset;
	private int userMarkerPicSize;

    /**
     * Carries the marker a loaded picture goes to; after clearMarker the result is dropped. On
     * failure nothing happens, so the marker keeps the icon it was created with.
     */
    abstract class BaseTarget implements Target {
		Marker marker;

        BaseTarget(Marker marker) {
            this.marker = marker;
		}

    	public void clearMarker(){
    		marker = null;
    	}

    	@Override
		public void onBitmapFailed(Drawable drawable) {}

		@Override
		public void onPrepareLoad(Drawable drawable) {}
    }

    class PicassoUserTarget extends BaseTarget {
        PicassoUserTarget(Marker marker) {
            super(marker);
        }

        @Override public void onBitmapLoaded(Bitmap picBm, Picasso.LoadedFrom from) {
        	// A null marker means clearMap ran while the picture was loading and the marker no
        	// longer exists.
        	if(marker != null) {
        		Bitmap icon = createMarkerIcon(picBm);
        		marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        	}
        }
    }
	
    public interface MyMapFragmentListener {
        public void onMarkerSelected(Marker marker);
        public void onCameraChanged(CameraPosition position);
        public void onMapLoaded();
        public void onMapInitialized();
        public void onMapTouched();
    }

	/**
	 * Called by the TouchableWrapper when a touch moves over the map.
	 */
	@Override
	public void onTouchMove() {
		if(listener != null) {
			listener.onMapTouched();
		}
	}
	
	public static MyMapFragment newInstance() {
		return new MyMapFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries here in case the map was not yet available in onActivityCreated; the null check
		// inside makes later calls do nothing.
		initMap();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		// Wrap the map view so that touches can be reported to the listener
		touchableWrapper = new TouchableWrapper(getActivity(),this);
		touchableWrapper.addView(view);
		return touchableWrapper;
	}
	
	/**
	 * Returns the inner map view, not the TouchableWrapper that onCreateView handed to the
	 * framework.
	 */
	public View getView() {
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These sizes must be loaded before any marker icon is built, and initMap below can
		// already lead the listener to add markers.
		cpMarkerPicWidth = getResources().getDimensionPixelSize(R.dimen.cp_marker_pic_width);
		cpMarkerPicHeight = getResources().getDimensionPixelSize(R.dimen.cp_marker_pic_height);
		cpMarkerWidth = getResources().getDimensionPixelSize(R.dimen.cp_marker_width);
		cpMarkerHeight = getResources().getDimensionPixelSize(R.dimen.cp_marker_height);
		cpMarkerPicOffset = getResources().getDimensionPixelOffset(R.dimen.cp_marker_pic_offset);
		userMarkerWidth = getResources().getDimensionPixelSize(R.dimen.user_marker_width);
		userMarkerHeight = getResources().getDimensionPixelSize(R.dimen.user_marker_height);
		userMarkerPicOffset = getResources().getDimensionPixelSize(R.dimen.user_marker_pic_offset);
		userMarkerPicSize = getResources().getDimensionPixelSize(R.dimen.user_marker_pic_size);
		
		initMap();
	}

	/**
	 * Runs its setup only while map is null, so listeners and UI settings are set once even though
	 * it is called from both onActivityCreated and onResume.
	 */
	private void initMap() {
		if(map == null) {
			map = this.getMap();
	        if(map != null) {
	            MapsInitializer.initialize(getActivity());
	            map.setOnMarkerClickListener(this);
	            map.getUiSettings().setZoomControlsEnabled(false);
	            map.getUiSettings().setCompassEnabled(false);

	            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

	                public void onMapLoaded() {
	                    if(listener != null) {
	                        listener.onMapLoaded();
	                    }
	                }
	            });
	            // Set before onMapInitialized so the listener already sees isMapReady return true.
	            mapReady = true;
	            if(listener != null) {
	                listener.onMapInitialized();
	            }
	            computeStrokeWidth();
	        }
		}
	}
	
	@Override
	public void centerOnUser() {
		// Keeps the current zoom, tilt and bearing and only moves the target to the user's marker.
		if(map != null && userMarker != null) {
			moveCamera(new CameraPosition(userMarker.getPosition(),
							map.getCameraPosition().zoom, 
							map.getCameraPosition().tilt,
							map.getCameraPosition().bearing), true);
		}
	}

	public void resetMapPadding() {
		map.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void setMapPadding(int left, int top, int right, int bottom) {
		map.setPadding(left, top, right, bottom);
	}
	
	private void computeStrokeWidth() {
		// Converts 5 dp to pixels: at a density of 2.0 this is 10 px, giving a 12 px outline in
		// drawRoute.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, 
				getActivity().getResources().getDisplayMetrics());
	}

	@Override
	public void onPause() {
		super.onPause();
		if(listener != null && map != null) {
			// Reports the last camera on pause, once the map was obtained.
			listener.onCameraChanged(map.getCameraPosition());
		}
	}
	
	@Override
	public void resetFriends() {
		friendsEvent = new FriendsWithCoordsEvent(new ArrayList<VWUser>(),new ArrayList<LatLng>());
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		FlurryAgent.logEvent("Map Marker Clicked");
		if(listener != null) {
			listener.onMarkerSelected(marker);
		}
		// Returning false lets the map do its default action on a tap, centering the marker and
		// showing its info window.
		return false;
	}

	/**
	 * Reached points get a green marker with their name. Each point keeps its marker's id, so a
	 * tap on the marker can be traced back to the point. The camera stays where the route drawing
	 * put it.
	 */
	@Override
	public void showMapPoints(List<MapPoint> mapPoints, boolean fromCurrentLocation) {
		for(MapPoint point : mapPoints) {
			Marker marker = map.addMarker(new MarkerOptions()
					.position(point.getPosition())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
					.title(point.getName()));
			// The marker id lets a tapped marker be matched back to its MapPoint.
			point.setMarkerId(marker.getId());
			markerFlags.put(marker, true);
		}
	}

	/**
	 * Points still ahead only show where they are: a nameless marker that belongs to no point, so
	 * tapping it opens nothing.
	 */
	@Override
	public void hideMapPoints(List<MapPoint> mapPoints) {
		for(MapPoint point : mapPoints) {
			Marker marker = map.addMarker(new MarkerOptions()
					.position(point.getPosition())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
			// Clears any id left from an earlier showMapPoints, so no tapped marker matches this
			// point.
			point.setMarkerId(null);
			markerFlags.put(marker, false);
		}
	}

	@Override
	public void drawGreenRoute(List<LatLng> routePoints, boolean followRoute) {
    	// The red route uses zIndex 1, so it is drawn above the green one where they overlap.
    	drawRoute(routePoints, "#00a110", "#00e018", followRoute, 0);
	}

	public void drawRedRoute(List<LatLng> routePoints, boolean followRoute) {
    	drawRoute(routePoints, "#a10000", "#e00000", followRoute, 1);
	}
	
	// Draws the route as a wider outline line with a narrower line on top of it
	private void drawRoute(List<LatLng> routePoints, String strokeOutlineColor, String strokeColor, boolean followRoute, int zIndex) {
		PolylineOptions pathOutline = new PolylineOptions();
		PolylineOptions pathActual = new PolylineOptions();
		// Without followRoute the camera is left where it is.
		if(!followRoute) {
			pathOutline.addAll(routePoints); 
			pathActual.addAll(routePoints);
		} else {
			// The bounds cover every route point; with an empty list, build() throws
			// IllegalStateException.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(LatLng l : routePoints) {
				pathOutline.add(l);
				pathActual.add(l);
				builder.include(l);
			}
			// Leaves 50 dp between the route's bounds and the map edges.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					50, 
					getResources().getDisplayMetrics());
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
			
		}
		// The outline is 2 px wider than the inner line, so a 1 px border shows on each side.
		pathOutline.color(Color.parseColor(strokeOutlineColor)).width(strokeWidth + 2f).zIndex(zIndex);
		pathActual.color(Color.parseColor(strokeColor     )).width(strokeWidth    ).zIndex(zIndex);

		map.addPolyline(pathOutline);
		map.addPolyline(pathActual);
	}

	@Override
	public void updateUserMarker(LatLng loc) {
		// Does nothing until createUserMarker has made the marker.
		if(userMarker != null) {
			userMarker.setPosition(loc);
		}
	}

	@Override
	public void createUserMarker(LatLng loc) {
		VWUser user;
		// A logged-out user gets a blank VWUser, so the marker's title and picture come from that
		// empty object.
		if(!LoginHelper.getInstance().isLoggedIn()) {
			user = new VWUser();
		} else {
			user = LoginHelper.getInstance().getUser();
		}
		// The user's own marker is not put in friendMarkers, so removeStaleMarkers never removes
		// it.
		userMarker = addFriendMarker(user, loc);
	}

	@Override
	public void moveCamera(CameraPosition position, boolean animate) {
		if(animate) {
			map.animateCamera(CameraUpdateFactory
				.newCameraPosition(position));
		} else {
			map.moveCamera(CameraUpdateFactory
				.newCameraPosition(position));
		}
	}
	
	@Override
	public void setListener(MyMapFragmentListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void clearMap() {
		if(map != null) {
			map.clear();
			friendMarkers.clear();
			markerFlags.clear();
			// Detaching the targets keeps pictures that finish after the clear from setting icons
			// on removed markers.
			for(BaseTarget t : pendingTargets) {
				t.clearMarker();
			}
			pendingTargets.clear();
		}
	}

	@Override
	public boolean isMapReady() {
		return mapReady;
	}

	@Override
	public void setFriendsWithCoords(FriendsWithCoordsEvent event) {
		friendsEvent = event;
		updateFriendMarkers();
	}

	@Override
	public void updateFriendMarkers() {
		// When logged out, existing friend markers are left unchanged.
		if(LoginHelper.getInstance().isLoggedIn()) {
			List<VWUser> friends = friendsEvent.friends;
			removeStaleMarkers(friends);
			// Friend i is placed at coords.get(i), so coords must have at least as many entries as
			// friends.
			for(int i = 0; i < friends.size(); i++) {
				updateFriendMarker(i, friends.get(i));
			}
		}
	}

	private void updateFriendMarker(int i, VWUser friend) {
		// For the second friend, coords.get(1) either moves its existing marker or becomes the
		// position of a new one.
		Marker fMarker = friendMarkers.get(friend);
		LatLng point = friendsEvent.coords.get(i);
		if(fMarker != null) {
			fMarker.setPosition(point);
		} else {
			fMarker = addFriendMarker(friend, point);
			friendMarkers.put(friend, fMarker);
		}
	}


	private Marker addFriendMarker(VWUser friend, LatLng point) {
		Marker fMarker;
		// The anchor sits at the horizontal middle, 95% of the way down the icon, so the bottom
		// tip of the pin marks the point.
		MarkerOptions options = new MarkerOptions()
				.position(point)
				.anchor(0.5f, 0.95f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_icon))
				.title(friend.displayName);
        fMarker = map.addMarker(options);
        // The resource icon set above shows until the profile picture replaces it.
        loadProfilePic(friend, fMarker);
		return fMarker;
	}

	private void loadProfilePic(VWUser user, Marker fMarker) {
		// The URL is requested at the size of the picture area inside the marker.
		String profilePicUrl = user.getProfilePicUrl(userMarkerPicSize);
        if(profilePicUrl == null) {
        	setDefaultIcon(fMarker);
        } else {
            PicassoUserTarget target = new PicassoUserTarget(fMarker);
            // Registered before loading so clearMap can reach it even if the load has not
            // finished.
            pendingTargets.add(target);
            PicassoUtils.getPicasso(getActivity()).load(profilePicUrl)
    	    	.transform(new RoundedTransformation(userMarkerPicSize, 0))
    	        .into(target);
        }
	}

	private void setDefaultIcon(Marker fMarker) {
    	Bitmap profileBm = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic);
        Bitmap icon = createMarkerIcon(profileBm);
		fMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
	}

	// Removes the markers of users that are no longer in the friends list
	private void removeStaleMarkers(List<VWUser> friends){
		Iterator<Map.Entry<VWUser, Marker>> iter = friendMarkers.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<VWUser, Marker> entry = iter.next();
            // Relies on VWUser equality, so a friend counts as still present only if an equal
            // object is in the new list.
            if(!friends.contains(entry.getKey())) {
            	entry.getValue().remove();
                // Removing through the entry-set iterator is allowed during iteration and drops
                // the user from the BiMap as well.
                iter.remove();
            }
        }
	}

	// Draws the profile picture on top of the user marker background
	private Bitmap createMarkerIcon(Bitmap profileBm) {
		Bitmap icon = Bitmap.createBitmap(userMarkerWidth, userMarkerHeight, Bitmap.Config.ARGB_8888);
        // getResources needs the fragment to be attached; a picture arriving after detach gets a
        // blank transparent icon of the marker's size.
        if(isAdded()) {
            Canvas canvas = new Canvas(icon);
            Paint paint = new Paint();

            Rect profilePicDst = new Rect();
            // With an offset of 4 px and a size of 40 px, the picture fills the square from (4,4)
            // to (44,44).
            profilePicDst.set(userMarkerPicOffset, userMarkerPicOffset, userMarkerPicOffset + userMarkerPicSize, userMarkerPicOffset + userMarkerPicSize);
            Rect dst = new Rect();
            dst.set(0, 0, userMarkerWidth, userMarkerHeight);
            // The background fills the whole icon and the profile picture is then drawn on top of
            // it, scaled into its square.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_user_icon), null, dst, paint);
            canvas.drawBitmap(profileBm, null, profilePicDst, null);
        }
		return icon;
	}

}
