package com.lannonia.streetview.walklists;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lannonia.include.Checkpoint;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailsFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void previewMarksTheRoutesCheckpointsDownloadedAndStored() throws Exception {
        MainActivity activity = BackendRule.startApp();
        ListView shop = ShopListFragmentTest.openShop(activity);
        // The first preview downloads the route, the second reads it back from the database.
        for (int time = 0; time < 2; time++) {
            final ShopDetailsFragment preview = ShopListFragmentTest.openPreview(activity, shop, 0);
            BackendRule.idleUntil(() -> !markers(preview).isEmpty());
            List<LatLng> checkpoints = new ArrayList<LatLng>();
            for (Checkpoint checkpoint : new RouteDataAccess(activity).getCheckpoints(2)) {
                checkpoints.add(new LatLng(checkpoint.getLatitude(), checkpoint.getLongitude()));
            }
            assertEquals(2, checkpoints.size());
            List<LatLng> marked = new ArrayList<LatLng>();
            for (Marker marker : markers(preview)) {
                marked.add(marker.getPosition());
            }
            assertEquals(checkpoints, marked);
            activity.onBackPressed();
            shop = ShopListFragmentTest.waitForShopList(activity).getListView();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(ShopDetailsFragment preview) throws Exception {
        return (List<Marker>) BackendRule.field(preview.mapFragment.getMap(), "markers");
    }
}
