/*
 * Drives purchases through the shop against BackendRule's server and billing. A free walk unlocks
 * at once, a paid one only after billing reports it bought, and a purchase recorded before start
 * unlocks during startup. Unlocked state is read from the local route database through
 * RouteDataAccess, and the walk list is read through MainActivityTest.rows. answerStore must
 * follow each paid buy click, because it consumes the last intent-sender request and the activity
 * that click started.
 */
package com.lannonia.streetview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.PurchaseStandInActivity;
import com.lannonia.include.Route;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.walklists.ShopDetailsFragment;
import com.lannonia.streetview.walklists.ShopListFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyWalkTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Each test assigns this before calling the helpers, which all read from it.
     */
    private MainActivity activity;

    @Test
    public void buyingAFreeWalkUnlocksItAndListsItAmongTheWalks() throws Exception {
        activity = BackendRule.startApp();
        ListView shop = ShopListFragmentTest.openShop(activity);
        // Row 2 is the third shop row; the two rows left afterwards show it was the free Canal
        // Towpath.
        ShopDetailsFragment preview = ShopListFragmentTest.openPreview(activity, shop, 2);
        preview.getView().findViewById(R.id.shop_details_purchase_button).performClick();

        // The preview closes on the purchase, back to a shop without the walk.
        ListView after = ShopListFragmentTest.waitForShopList(activity).getListView();
        assertEquals(Arrays.asList("Old Town Loop: Buy for $1.99", "Hilltop Gardens: Buy for $0.99"),
                ShopListFragmentTest.rows(after));
        // Route ids match the shop's walks as the tests check them: 2 Old Town Loop, 4 Hilltop
        // Gardens, 5 Canal Towpath.
        assertTrue(isUnlocked(5));
        assertTrue(walks().contains("Canal Towpath"));
    }

    @Test
    public void aPaidWalkIsUnlockedOnlyWhenTheStoreSaysItIsBought() throws Exception {
        activity = BackendRule.startApp();
        ListView shop = ShopListFragmentTest.openShop(activity);
        ShopListFragmentTest.buyButton(shop, 0).performClick();
        // Nothing is marked bought yet, so the purchase screen answers with a failure.
        answerStore();
        // Nobody paid: the user is told, and the walk stays in the shop.
        assertEquals(activity.getString(R.string.purchase_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(isUnlocked(2));
        // All three rows remain, and the same list object is clicked again below, so a failed
        // purchase leaves the shop list untouched.
        assertEquals(3, shop.getAdapter().getCount());

        // Only after this does the purchase screen report the product as bought, so the second
        // click on the same row succeeds.
        backend.billing().markBought("walk_old_town");
        ShopListFragmentTest.buyButton(shop, 0).performClick();
        answerStore();
        assertTrue(isUnlocked(2));
        // The bought row leaves the shop and the remaining two move up.
        assertEquals(Arrays.asList("Hilltop Gardens: Buy for $0.99", "Canal Towpath: Free!"), ShopListFragmentTest.rows(shop));
        assertTrue(walks().contains("Old Town Loop"));
    }

    @Test
    public void aWalkBoughtBeforeIsUnlockedAtStart() throws Exception {
        // Marked before startApp, so the purchase is already recorded when the app first asks
        // billing.
        backend.billing().markBought("walk_hilltop_gardens");
        activity = BackendRule.startApp();
        // The unlock happens after start on its own schedule, so the check is polled instead of
        // asserted once.
        BackendRule.idleUntil(() -> isUnlocked(4));
        assertTrue(walks().contains("Hilltop Gardens"));
    }

    private boolean isUnlocked(long routeId) {
        Route route = new RouteDataAccess(activity).getRoute(routeId);
        // A route the database does not return counts as locked, not as an error.
        return route != null && route.getUnlocked();
    }

    /**
     * The walk list's rows, as MainActivityTest reads them.
     */
    private List<String> walks() throws Exception {
        // The list is looked up inside main_fragment_container, so it is found only while that
        // container shows the walk list.
        ListView list = (ListView) activity.findViewById(R.id.main_fragment_container).findViewById(android.R.id.list);
        // The adapter is set some time after the list exists, so rows are read only once it is
        // there.
        BackendRule.idleUntil(() -> list.getAdapter() != null);
        return MainActivityTest.rows(list);
    }

    /**
     * Plays Google Play's part: the purchase screen the store's buy intent opens, whose answer
     * comes back to the activity that asked.
     */
    private void answerStore() throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseStandInActivity.class.getName(), screen.getComponent().getClassName());
        // setup takes the purchase activity through its start-up, and the result read next is
        // whatever it set by then.
        ActivityController<PurchaseStandInActivity> store = Robolectric.buildActivity(PurchaseStandInActivity.class, screen).setup();
        // The original request's code goes back with the result, so the activity receives the
        // answer as the reply to its own purchase request.
        activity.onActivityResult(request.requestCode, shadowOf(store.get()).getResultCode(),
                shadowOf(store.get()).getResultIntent());
        // The condition holds at once, so this only runs the idling idleUntil does, letting the
        // result's follow-up work happen before the assertions.
        BackendRule.idleUntil(() -> true);
    }
}
