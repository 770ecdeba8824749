/*
 * Shows a Street View panorama that starts at a position and camera passed as Gson JSON in the
 * fragment arguments, with user navigation turned off. newInstance stores both values, and
 * onActivityCreated requests the panorama asynchronously, then moves it there on first creation
 * only. Panorama clicks, location changes and touch moves are forwarded to one optional listener.
 */
package com.lannonia.streetview.mapfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.gson.Gson;

public class MyStreetViewFragment extends SupportStreetViewPanoramaFragment 
																				implements StreetViewPanorama.OnStreetViewPanoramaChangeListener, 
																									StreetViewPanorama.OnStreetViewPanoramaClickListener,
																									TouchableWrapper.TouchableWrapperListener {

    private View view;
	private TouchableWrapper touchableWrapper;
	private MyStreetViewFragmentListener listener;

	@Override
	public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {
		// Events arriving before setListener are dropped.
		if(listener != null) {
			listener.onStreetViewPanoramaClick(orientation);
		}
	}

	@Override
	public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
		if(listener != null) {
			listener.onStreetViewPanoramaChange(location);
		}
	}
	
	public static MyStreetViewFragment newInstance(LatLng position, StreetViewPanoramaCamera camera, StreetViewPanorama.OnStreetViewPanoramaClickListener clickListener, StreetViewPanorama.OnStreetViewPanoramaChangeListener changeListener) {
		   MyStreetViewFragment streetPanelFragment = new MyStreetViewFragment();
		   Bundle args = new Bundle();
		   // These keys must match the ones animateToPosition reads back.
		   args.putString("POSITION", (new Gson()).toJson(position));
		   args.putString("CAMERA", (new Gson()).toJson(camera));
		   
		   streetPanelFragment.setArguments(args); 
		   return streetPanelFragment;
		}

	public void setListener(MyStreetViewFragmentListener listener) {
		this.listener = listener;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Kept so getView returns the panorama view instead of the TouchableWrapper.
	    view = super.onCreateView(inflater,container,savedInstanceState);
	    touchableWrapper = new TouchableWrapper(getActivity(), this);
	    touchableWrapper.addView(view);
	    return touchableWrapper;
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
         
       // The callback runs later; savedInstanceState is final so it can be read inside it.
       getStreetViewPanoramaAsync( new OnStreetViewPanoramaReadyCallback(){
        	@Override public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        		// With navigation off, the viewer cannot move away from the position set here.
        		panorama.setUserNavigationEnabled(false);
        		panorama.setOnStreetViewPanoramaClickListener(MyStreetViewFragment.this);
        		panorama.setOnStreetViewPanoramaChangeListener(MyStreetViewFragment.this);
        		// Only position the panorama on first creation, not when restoring state
        		if(savedInstanceState == null) {
        			animateToPosition(panorama, getArguments());
        		}
        	}
       });
    }
    
    final void animateToPosition(StreetViewPanorama panorama, Bundle args) {
    	StreetViewPanoramaCamera camera = (new Gson()).fromJson(args.getString("CAMERA"), StreetViewPanoramaCamera.class);
    	LatLng pos = (new Gson()).fromJson(args.getString("POSITION"), LatLng.class);
    	Log.e("onActivityCreated()","animate with: " + camera.bearing);
         // The camera turns over 500 ms, and setPosition picks a panorama within 100 meters of
         // pos.
         panorama.animateTo(camera, 500L);
         panorama.setPosition(pos, 100);
		
	}

	@Override
	public View getView() {
		return view;
	}
	
	/**
	 * Extends both panorama listeners so one object receives clicks, location changes and touch
	 * moves.
	 */
	public static interface MyStreetViewFragmentListener extends StreetViewPanorama.OnStreetViewPanoramaChangeListener, StreetViewPanorama.OnStreetViewPanoramaClickListener {
		public void onStreetViewTouched();
	}

	@Override
	public void onTouchMove() {
		if(listener != null) {
			listener.onStreetViewTouched();
		}
	}
	
}
