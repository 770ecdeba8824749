/*
 * Lists the locked routes in a shop screen with a price label for each, and opens a
 * ShopDetailsFragment for the tapped route. Routes are read from the local database on every load,
 * and the adapter is rebuilt from scratch. A price comes from the in-app billing Inventory passed
 * in through setInventory. A paid route without an inventory, or without SKU details, is left out
 * of the list. Free routes always appear.
 */
package com.lannonia.streetview.walklists;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.flurry.android.FlurryAgent;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.iabutil.Inventory;
import com.lannonia.streetview.iabutil.SkuDetails;
import com.lannonia.streetview.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists locked routes with their price. The host activity must implement
 * OnShopWalkClickedListener.
 */
public class ShopListFragment extends SherlockListFragment {
    /**
     * Host activity, cast in onAttach; the class comment requires it to implement
     * OnShopWalkClickedListener.
     */
    OnShopWalkClickedListener walkClickedListener;
    protected ShopListAdapter adapter;
    RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Thumbnail size, taken from the shared title-image layout params in onCreate.
     */
    int thumbnailWidth = 0;
    int thumbnailHeight = 0;

    /**
     * Stays null until setInventory is called; while it is null, only free routes are listed.
     */
    private Inventory inventory;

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
        itemLayoutParams = Util.createTitleImageLayoutParams(getActivity().getResources(), 10);
        thumbnailWidth = itemLayoutParams.width;
        thumbnailHeight = itemLayoutParams.height;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generic_list, container, false);
    }

    /**
     * Each new inventory reloads the list, so prices show up as soon as billing data arrives.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
        loadRoutes();
    }

    public void refreshList() {
        loadRoutes();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();

        // The adapter has to exist before loadRoutes, which clears and fills it.
        createAdapter();

        loadRoutes();
    }

    private void createAdapter() {
        adapter = new ShopListAdapter(this, getActivity());
        setListAdapter(adapter);
    }

    protected void setupActionBar() {
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle("Shop");
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setLogo(R
                .drawable.logo_back);
    }

    private void loadRoutes() {
        List<Route> routes = getRoutes();
        populateAdapter(routes);
    }

    private void populateAdapter(List<Route> routes) {
        Log.i(getClass().getName(), "Adding routes to adapter");
        // Clearing first means repeated loads replace the rows instead of adding duplicates.
        adapter.clear();

        for (Route route : routes) {
            if (route.getPurchaseId().equals("free")) {
                // The padding spaces here and in the "Buy for" label are trimmed again by
                // ShopDetailsFragment.
                adapter.add(new ShopListItem(route, "        Free!            "));
            } else {
                if (inventory != null) {
                    // SKU details are looked up by the route's purchase id; a paid route with no
                    // matching entry is skipped.
                    SkuDetails skuDetails = inventory.getSkuDetails(route.getPurchaseId());
                    if (skuDetails != null) {
                        adapter.add(new ShopListItem(route, "Buy for " + skuDetails.getPrice() + "     "));
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
        Log.i(getClass().getName(), "Done adding routes to adapter");
    }

    private List<Route> getRoutes() {
        return new RouteDataAccess(getActivity()).getLockedRoutes();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Rows hold ShopListItem objects, so the cast recovers the route and the label the row was
        // built with.
        ShopListItem item = (ShopListItem) getListAdapter().getItem(position);

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(getString(R.string.flurry_route_id), String.valueOf(item.route.getId()));
        FlurryAgent.logEvent("Shop Preview Selected", parameters);

        // Replaces the list with the route's details, passing the row's label along as the button
        // text. Because the transaction is added to the back stack, Back returns to the list using
        // the last two animations.
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations
                (R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .addToBackStack(null).replace(R.id.shop_fragment, ShopDetailsFragment.newInstance(item.route,
                item.label)).commit();
    }
}
