/*
 * Covers MainActivity's screens against BackendRule's server: the walk list's content and order,
 * the left menu's five entries, and going back from a walk picked in the list. shown() decides
 * which fragment is on top. The shop has its own container, so its fragment counts whenever
 * shop_fragment is visible; otherwise the main container's fragment counts. rows() turns any list
 * into strings of the title plus any visible buy text, and BuyWalkTest reuses it.
 */
package com.lannonia.streetview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.login.FbLoginFragment;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.statsfragment.HistoryFragment;
import com.lannonia.streetview.walklists.ShopListFragment;
import com.lannonia.streetview.walklists.WalkListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;

    @Test
    public void startListsTheServersWalks() throws Exception {
        activity = BackendRule.startApp();
        final ListView list = (ListView) activity.findViewById(R.id.main_fragment_container).findViewById(android.R.id.list);
        // Paid walks are listed once the store has told their prices.
        BackendRule.idleUntil(() -> list.getAdapter().getCount() == 5);
        // The walks the user has, then the locked ones with what they cost.
        assertEquals(Arrays.asList("Harbour Promenade", "Riverside Trail", "Old Town Loop $1.99",
                "Hilltop Gardens $0.99", "Canal Towpath Free!"), rows(list));
    }

    @Test
    public void leftMenuOpensEachScreen() throws Exception {
        activity = BackendRule.startApp();
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        // Menu order: Walks, Map, Shop, History, Feed (a guest is asked to log in first).
        List<Class<? extends Fragment>> screens = Arrays.asList(WalkListFragment.class, MapWalkFragment.class,
                ShopListFragment.class, HistoryFragment.class, FbLoginFragment.class);
        // Going from last to first means each click changes the screen, because the app starts on
        // position 0, Walks. The last click, on Walks, is then checked as a real switch back.
        for (int position = screens.size() - 1; position >= 0; position--) {
            menu.performItemClick(null, position, position);
            // The loop variable is not effectively final, so the screen is copied into a local the
            // lambda can capture.
            Class<? extends Fragment> screen = screens.get(position);
            // Both checks are needed, since a fragment that is already attached may not be resumed
            // yet.
            BackendRule.idleUntil(() -> screen.isInstance(shown()) && shown().isResumed());
        }
    }

    @Test
    public void backFromAWalkPickedInTheListShowsTheListAndTheShopKeepsTheWalksItemsOut() throws Exception {
        activity = BackendRule.startApp();
        // Back through the walk screen's home icon, then through the back key.
        for (int time = 0; time < 2; time++) {
            // pickFirstWalk waits for a resumed list with rows, so each round starts from the list
            // again.
            pickFirstWalk();
            if (time == 0) {
                // Round 0 leaves the walk screen through the home item, and round 1 through the
                // back key.
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onBackPressed();
            }
            BackendRule.idleUntil(() -> shown() instanceof WalkListFragment && shown().isResumed());
            // Back must return to the list and not close the activity.
            assertFalse(activity.isFinishing());
        }

        // The walk screen from the menu, then the shop: the walk's Walk Mates icon stays away.
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        // Positions 1 and 2 are Map and Shop in the menu order above.
        menu.performItemClick(null, 1, 1);
        BackendRule.idleUntil(() -> shown() instanceof MapWalkFragment && shown().isResumed());
        menu.performItemClick(null, 2, 2);
        BackendRule.idleUntil(() -> shown() instanceof ShopListFragment && shown().isResumed());
        // A fresh menu is filled by the activity the same way the options panel is. The friends
        // item missing from it shows the map screen's item did not carry over to the shop.
        RoboMenu items = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, items);
        assertNull(items.findItem(R.id.friends_icon));
    }

    private void pickFirstWalk() throws Exception {
        BackendRule.idleUntil(() -> shown() instanceof WalkListFragment && shown().isResumed());
        ListView list = ((WalkListFragment) shown()).getListView();
        BackendRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A freshly built row is passed as the clicked view; position 0 and id 0 select the first
        // walk.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BackendRule.idleUntil(() -> shown() instanceof MapWalkFragment && shown().isResumed());
    }

    private Fragment shown() {
        // A visible shop container wins, because the main container may still hold the previous
        // fragment behind it.
        boolean shop = activity.findViewById(R.id.shop_fragment).getVisibility() == View.VISIBLE;
        return activity.getSupportFragmentManager().findFragmentById(shop ? R.id.shop_fragment : R.id.main_fragment_container);
    }

    /**
     * Each row as its title, followed by its buy button's text where the row shows one.
     */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so rows are read
            // without the list being laid out.
            View row = adapter.getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.walk_title)).getText().toString().trim();
            Button buy = (Button) row.findViewById(R.id.shop_buy_button);
            // For example, a row titled "Old Town Loop" with a visible button "$1.99" gives "Old
            // Town Loop $1.99"; a row without a visible button gives the title alone.
            rows.add(buy.getVisibility() == View.VISIBLE ? title + " " + buy.getText().toString().trim() : title);
        }
        return rows;
    }
}
