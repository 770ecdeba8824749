/*
 * Two friend requests to BEN, one from ADA and one from CY, are stored on the server before the
 * app starts. After logging in as BEN, the test finds each FriendRequestDialog by the name it
 * shows, rejects the first and accepts the second. It then checks the server's requests and
 * friendships, and that the accepted friend appears among the walk mates.
 */
package com.lannonia.streetview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.server.ServerState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestDialogTest {

    /**
     * These are the server's user ids; CY exists only after signUpCy.
     */
    private static final long ADA = 1001, BEN = 1002, CY = 1003;

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;

    @Test
    public void eachRequestGetsItsDialogInTurnAndOnlyTheAcceptedOneMakesAFriend() throws Exception {
        ServerState server = backend.server().getState();
        // Signing up comes first, because the second request is sent from user 1003.
        backend.signUpCy();
        server.sendFriendRequest(BackendRule.json("{user: 1001, friendId: 1002}"));
        server.sendFriendRequest(BackendRule.json("{user: 1003, friendId: 1002}"));
        activity = BackendRule.startApp();
        BackendRule.logIn("ben@walkers.example", "walking2");

        View ada = shownRequest("Ada Walker");
        ada.findViewById(R.id.friend_dialog_reject).performClick();
        // The second dialog is awaited before the server is checked, and the rejection's effect on
        // the server is then polled, since it is not in place at the moment of the click.
        View cy = shownRequest("Cy Strider");
        BackendRule.idleUntil(() -> !server.hasFriendRequest(ADA, BEN));
        assertFalse(server.areFriends(ADA, BEN));
        cy.findViewById(R.id.friend_dialog_accept).performClick();

        // The new friend joins Ben's walk mates.
        BackendRule.idleUntil(() -> walkMates().getCount() == 2 && walkMates().getItemViewType(1) == 1);
        assertEquals("Cy Strider", BackendRule.text(walkMates().getView(1, null, null), R.id.walk_mates_item_display_name));
        assertFalse(server.hasFriendRequest(CY, BEN));
        assertTrue(server.areFriends(CY, BEN));
    }

    /** The request dialog on screen, once it shows the user's name. */
    private View shownRequest(String name) throws Exception {
        // The predicate matches on the shown name, so a dialog whose name is not filled in yet, or
        // one already answered, is passed over.
        return BackendRule.request(activity, FriendRequestDialog.class, shown -> name.equals(shown.name.getText().toString()))
                .getDialog().findViewById(android.R.id.content);
    }

    private ListAdapter walkMates() {
        return BackendRule.walkMates(activity).getAdapter();
    }
}
