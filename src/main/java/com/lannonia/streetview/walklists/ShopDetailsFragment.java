/*
 * Shows a single shop route on a map, with a button that hands the route id to the host activity
 * to buy it. newInstance packs the route as JSON plus the button label into the arguments.
 * onCreateView attaches a child map fragment, and onActivityCreated unpacks the route. Route
 * details come from the local database or a download and are turned into coordinates and map
 * points. The route is drawn only once both the details and the loaded map exist, whichever
 * arrives last. A purchase event on the bus, or a download error, pops the screen with a back
 * press.
 */
package com.lannonia.streetview.walklists;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.lannonia.include.Checkpoint;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.events.WalkPurchasedEvent;
import com.lannonia.streetview.gae.RouteDetails;
import com.lannonia.streetview.gae.RouteDetailsDownloader.RouteDetailsDownloaderListener;
import com.lannonia.streetview.mapfragment.MyMapFragment;
import com.lannonia.streetview.mapfragment.MyMapFragment.MyMapFragmentListener;
import com.lannonia.streetview.model.MapPoint;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.util.HttpError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one shop route on a map with a buy button. The host activity must implement
 * OnShopWalkClickedListener.
 */
public class ShopDetailsFragment extends Fragment implements RouteDetailsDownloaderListener,
        MyMapFragmentListener {
    /**
     * Bound by the generated view injector in onCreateView; null until then.
     */
    Button purchaseButton;
    /**
     * The host activity, cast in onAttach; receives the route id when the button is clicked.
     */
    OnShopWalkClickedListener walkClickedListener;
    TextView buttonText;
    Route route;
    MyMapFragment mapFragment;
    /**
     * Route path and checkpoint markers; both stay null until route details arrive, which
     * drawRouteOnMap checks for.
     */
    List<LatLng> coordinates;
    List<MapPoint> mapPoints;

    @Override
    public void onResume() {
        super.onResume();
        // Registration is kept to the resumed state, so purchase events reach this fragment only
        // while it is on screen.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    /**
     * Once the walk is bought, the shop preview is closed by simulating a back press.
     */
    @Subscribe
    public void onWalkPurchasedEvent(WalkPurchasedEvent walkPurchased) {
        this.getActivity().onBackPressed();
    }

    /**
     * The route goes through Gson as a JSON string so it can be stored in the arguments Bundle and
     * parsed back in onActivityCreated.
     */
    public static ShopDetailsFragment newInstance(Route route, String buttonText) {
        Bundle args = new Bundle();
        args.putString("ROUTE", new Gson().toJson(route));
        args.putString("PRICE_STRING", buttonText);
        ShopDetailsFragment fragment = new ShopDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            walkClickedListener = (OnShopWalkClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnShopWalkClickedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map fragment is created before anything else, so mapFragment is non-null for
        // setListener and showRouteIfReady in onActivityCreated.
        setupMapFragment();

        View v = inflater.inflate(R.layout.shop_details, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String routeJson = getArguments().getString("ROUTE");
        String buttonText = getArguments().getString("PRICE_STRING");
        route = new Gson().fromJson(routeJson, Route.class);

        // This may draw synchronously when the details are cached, so the route must be parsed
        // first.
        loadRouteDetails();

        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(route.getShortName());
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setLogo(R
                .drawable.logo_back);

        mapFragment.setListener(this);

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(getString(R.string.flurry_route_id), String.valueOf(route.getId()));
                // "free" only selects the analytics event name; both branches pass the route id on
                // to the listener.
                if (route.getPurchaseId().equals("free")) {
                    FlurryAgent.logEvent("Buy Free Walk Selected: Walk Details", parameters);
                } else {
                    FlurryAgent.logEvent("Buy Selected: Walk Details", parameters);
                }
                walkClickedListener.onWalkClicked(route.getId());
            }
        });
        // The label comes padded with spaces from ShopListFragment, so it is trimmed before
        // display.
        this.buttonText.setText(buttonText.trim());
    }

    /**
     * The local copy is used when present; otherwise a download is started with this fragment as
     * the callback, ending in onDetailsLoaded or onError.
     */
    private void loadRouteDetails() {
        RouteDetails routeDetails = new RouteDataAccess(getActivity()).getRouteDetails(route.getId());
        if (routeDetails == null) {
            new RouteDataAccess(getActivity()).downloadRouteDetails(route.getId(), this);
        } else {
            applyRouteDetails(routeDetails);
        }
    }

    private void applyRouteDetails(RouteDetails routeDetails) {
        coordinates = routeDetails.coordinates;
        List<Checkpoint> checkpoints = routeDetails.checkpoints;
        createMapPoints(checkpoints);
        showRouteIfReady();
    }

    @Override
    public void onDetailsLoaded(RouteDetails routeDetails) {
        // The download can finish after the fragment has detached, when getActivity returns null;
        // the result is then dropped.
        if (getActivity() != null) {
            applyRouteDetails(routeDetails);
        }
    }

    @Override
    public void onError(HttpError error) {
        if (getActivity() != null) {
            this.getActivity().onBackPressed();
        }
    }

    /**
     * Each checkpoint gets its position in the list as its index, e.g. the third checkpoint gets
     * 2.
     */
    private void createMapPoints(List<Checkpoint> checkpoints) {
        mapPoints = new ArrayList<MapPoint>();
        int index = 0;
        for (Checkpoint checkpoint : checkpoints) {
            mapPoints.add(new MapPoint(checkpoint, getActivity(), index));
            index++;
        }
    }

    private void setupMapFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fTrans = fragmentManager.beginTransaction();
        mapFragment = MyMapFragment.newInstance();
        fTrans.replace(R.id.shop_details_mapview, mapFragment, "shop_details_map_fragment_tag");
        fTrans.commit();
        // Runs the replace at once instead of queuing it, so the child map fragment is added
        // before the caller uses it.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Called both when details arrive and when the map loads, so drawing happens on whichever
     * event comes second.
     */
    private void showRouteIfReady() {
        if (mapFragment.isMapReady()) {
            drawRouteOnMap();
        }
    }


    @Override
    public void onMapTouched() {
    }

    @Override
    public void onMapLoaded() {
        showRouteIfReady();
    }

    @Override
    public void onMapInitialized() {
    }

    @Override
    public void onMarkerSelected(Marker marker) {
    }

    @Override
    public void onCameraChanged(CameraPosition cameraPosition) {
    }

    private void drawRouteOnMap() {
        // onMapLoaded can come before the details, so without both lists there is nothing to draw
        // yet.
        if (coordinates != null && mapPoints != null) {
            mapFragment.clearMap();
            mapFragment.resetMapPadding();
            mapFragment.drawGreenRoute(coordinates, true);
            mapFragment.hideMapPoints(mapPoints);
        }
    }
}
