/*
 * Checks the shop screen against the test backend: it lists the locked walks with their prices,
 * and each preview draws the route and its checkpoints. The routes are stored only once, even when
 * a preview opens twice. openShop waits until the database holds the three locked routes and then
 * opens the shop from the left menu. openPreview taps a row and waits for ShopDetailsFragment to
 * resume in the same container. The shared helpers read rows through their ShopListViewHolder and
 * read the preview's map lines and markers through BackendRule.field.
 */
package com.lannonia.streetview.walklists;

import static com.lannonia.streetview.BackendRule.field;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lannonia.include.Checkpoint;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopListFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void shopListsLockedWalksAndPreviewDrawsTheRouteAndCheckpointsDownloadedOnce() throws Exception {
        MainActivity activity = BackendRule.startApp();
        ListView shop = openShop(activity);
        assertEquals(Arrays.asList("Old Town Loop: Buy for $1.99", "Hilltop Gardens: Buy for $0.99",
                "Canal Towpath: Free!"), rows(shop));

        // The number of coordinates the test server holds for route 2; the stored count must equal
        // it after every opening.
        int served = backend.server().getState().getRouteDetails(2).getAsJsonArray("coordinates").size();
        // The first pass downloads route 2's details; the second must draw the same lines and
        // markers from the database without storing the points again.
        for (int time = 0; time < 2; time++) {
            ShopDetailsFragment preview = openPreview(activity, shop, 0);
            // Drawing happens asynchronously, so the test waits until both a line and a marker are
            // on the map.
            BackendRule.idleUntil(() -> !lines(preview).isEmpty() && !markers(preview).isEmpty());
            assertEquals("Buy for $1.99", preview.buttonText.getText().toString());
            // The first polyline is the route and must hold exactly the coordinates stored for it.
            assertEquals(new RouteDataAccess(activity).getCoordinates(2), points(lines(preview).get(0)));
            // The route's two checkpoints are marked, also when read back from the database.
            List<LatLng> checkpoints = new ArrayList<LatLng>();
            for (Checkpoint checkpoint : new RouteDataAccess(activity).getCheckpoints(2)) {
                checkpoints.add(new LatLng(checkpoint.getLatitude(), checkpoint.getLongitude()));
            }
            assertEquals(2, checkpoints.size());
            List<LatLng> marked = new ArrayList<LatLng>();
            for (Marker marker : markers(preview)) {
                marked.add(marker.getPosition());
            }
            // The markers must match the stored checkpoints one for one and in the same order.
            assertEquals(checkpoints, marked);
            // Stored once: a second download would add the points again.
            assertEquals(served, new RouteDataAccess(activity).getCoordinates(2).size());
            activity.onBackPressed();
            // The list is fetched again, because going back brings in a resumed shop fragment with
            // its own ListView.
            shop = waitForShopList(activity).getListView();
        }
    }

    /**
     * Opens the shop from the left menu and waits for every locked walk, paid ones with their price.
     */
    public static ListView openShop(MainActivity activity) throws Exception {
        // The database must hold all three locked routes before the menu is used, so that the list
        // can fill completely.
        BackendRule.idleUntil(() -> new RouteDataAccess(activity).getLockedRoutes().size() == 3);
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        // Item 2 of the left menu opens the shop.
        menu.performItemClick(null, 2, 2);
        final ListView list = waitForShopList(activity).getListView();
        // Waits for the adapter to show all three rows, because prices arrive after the list first
        // appears.
        BackendRule.idleUntil(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    public static ShopListFragment waitForShopList(MainActivity activity) throws Exception {
        // Waits for the fragment both to be in the shop container and to be resumed, so that its
        // list view exists.
        BackendRule.idleUntil(() -> shown(activity) instanceof ShopListFragment && shown(activity).isResumed());
        return (ShopListFragment) shown(activity);
    }

    public static ShopDetailsFragment openPreview(MainActivity activity, ListView shop, int position) throws Exception {
        // The row view passed to the click is built fresh by the adapter.
        shop.performItemClick(shop.getAdapter().getView(position, null, shop), position, position);
        BackendRule.idleUntil(() -> shown(activity) instanceof ShopDetailsFragment && shown(activity).isResumed());
        return (ShopDetailsFragment) shown(activity);
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.shop_fragment);
    }

    /**
     * Each row as its title and its buy button's text.
     */
    public static List<String> rows(ListView shop) {
        // Builds a fresh view for each position and reads its holder from the view's tag; the
        // title and the button text are trimmed before being joined with ": ".
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < shop.getAdapter().getCount(); i++) {
            ShopListViewHolder row = (ShopListViewHolder) shop.getAdapter().getView(i, null, shop).getTag();
            rows.add(row.routeTitle.getText().toString().trim() + ": " + row.buyButton.getText().toString().trim());
        }
        return rows;
    }

    public static Button buyButton(ListView shop, int position) {
        // The button belongs to a row view the adapter has just built, not to a view that is on
        // screen in the list.
        return ((ShopListViewHolder) shop.getAdapter().getView(position, null, shop).getTag()).buyButton;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> lines(ShopDetailsFragment preview) throws Exception {
        return (List<Object>) field(preview.mapFragment.getMap(), "polylines");
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(ShopDetailsFragment preview) throws Exception {
        return (List<Marker>) field(preview.mapFragment.getMap(), "markers");
    }

    @SuppressWarnings("unchecked")
    private static List<LatLng> points(Object line) throws Exception {
        return (List<LatLng>) field(line, "points");
    }
}
