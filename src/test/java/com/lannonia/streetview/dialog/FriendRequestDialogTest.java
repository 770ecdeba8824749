package com.lannonia.streetview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.server.ServerState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestDialogTest {

    private static final long ADA = 1001, BEN = 1002, CY = 1003;

    @Rule
    public BackendRule backend = new BackendRule();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    @Test
    public void eachRequestGetsItsDialogInTurnAndOnlyTheAcceptedOneMakesAFriend() throws Exception {
        ServerState server = backend.server().getState();
        server.signIn(new JsonParser().parse("{email: 'cy@walkers.example', password: 'striding', displayName: 'Cy Strider'}")
                .getAsJsonObject(), null, new HashMap<String, String>());
        server.sendFriendRequest(new JsonParser().parse("{user: 1001, friendId: 1002}").getAsJsonObject());
        server.sendFriendRequest(new JsonParser().parse("{user: 1003, friendId: 1002}").getAsJsonObject());
        BackendRule.serveModelService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        BackendRule.logIn("ben@walkers.example", "walking2");

        View ada = shownRequest("Ada Walker");
        ada.findViewById(R.id.friend_dialog_reject).performClick();
        View cy = shownRequest("Cy Strider");
        BackendRule.idleUntil(() -> !server.hasFriendRequest(ADA, BEN));
        assertFalse(server.areFriends(ADA, BEN));
        cy.findViewById(R.id.friend_dialog_accept).performClick();

        // The new friend joins Ben's walk mates.
        BackendRule.idleUntil(() -> walkMates().getCount() == 2 && walkMates().getItemViewType(1) == 1);
        assertEquals("Cy Strider", ((TextView) walkMates().getView(1, null, null)
                .findViewById(R.id.walk_mates_item_display_name)).getText().toString());
        assertFalse(server.hasFriendRequest(CY, BEN));
        assertTrue(server.areFriends(CY, BEN));
    }

    /** The request dialog on screen, once it shows the user's name. */
    private View shownRequest(String name) throws Exception {
        BackendRule.idleUntil(() -> {
            Object shown = activity.getSupportFragmentManager().findFragmentByTag("request");
            return shown instanceof FriendRequestDialog && ((FriendRequestDialog) shown).getDialog() != null
                    && ((FriendRequestDialog) shown).getDialog().isShowing()
                    && name.equals(((FriendRequestDialog) shown).name.getText().toString());
        });
        return ((FriendRequestDialog) activity.getSupportFragmentManager().findFragmentByTag("request")).getDialog()
                .findViewById(android.R.id.content);
    }

    private ListAdapter walkMates() {
        return ((ListView) activity.findViewById(R.id.walk_mates_list_container).findViewById(android.R.id.list)).getAdapter();
    }
}
