/*
 * ADA logs in with two pending items: a join request from BEN on her own session for route 1, and
 * an invite from CY to his session on route 3. The dialogs are handled in whichever order they
 * appear. Each is matched by the name it shows, which is then removed from waiting. The join
 * request is accepted and the invite rejected. The test then checks both sessions on the server,
 * and that the accepted walk's route is loaded with the map showing.
 */
package com.lannonia.streetview.dialog;

import static com.lannonia.streetview.BackendRule.json;
import static com.lannonia.streetview.BackendRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.server.ServerState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalkInviteDialogTest {

    private static final long ADA = 1001, BEN = 1002;

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;

    /**
     * Ben asks to join Ada's harbour walk, Cy invites her to the riverside: she lets Ben in and
     * turns Cy down.
     */
    @Test
    public void anAcceptedJoinRequestBringsTheFriendInAndARejectedInviteIsDropped() throws Exception {
        ServerState server = backend.server().getState();
        backend.signUpCy();
        // Sessions are created before their invites, whose id field names the session;
        // getSession(5001) later holds ADA and BEN.
        server.createWalkSession(json("{user: 1001, route_id: 1}"));
        // joinRequest true makes this user 1002 asking to join session 5001, not an invite to it.
        server.createWalkSessionInvite(json("{user: 1002, friendId: 1001, id: 5001, joinRequest: true}"));
        server.createWalkSession(json("{user: 1003, route_id: 3}"));
        // Without joinRequest, this is 1003 inviting 1001 into session 5002.
        server.createWalkSessionInvite(json("{user: 1003, friendId: 1001, id: 5002}"));
        activity = BackendRule.startApp();
        BackendRule.logIn("ada@walkers.example", "walking1");

        // The two dialogs come one after the other, in the order the server's answers arrive.
        List<String> waiting = new ArrayList<String>(Arrays.asList("Ben Rambler", "Cy Strider"));
        // The loop ends once both names are taken. shownInvite only matches names still waiting,
        // so a dialog already answered cannot be taken twice.
        while (!waiting.isEmpty()) {
            View dialog = shownInvite(waiting);
            // The branch follows the shown name, because the order depends on when the server's
            // answers arrive.
            if (text(dialog, R.id.walk_dialog_name).equals("Ben Rambler")) {
                assertEquals(" wants to join your walk on ", text(dialog, R.id.walk_dialog_description));
                assertEquals("Harbour Promenade", text(dialog, R.id.walk_dialog_route_name));
                dialog.findViewById(R.id.walk_dialog_accept).performClick();
            } else {
                assertEquals(" invited you to walk on ", text(dialog, R.id.walk_dialog_description));
                assertEquals("Riverside Trail", text(dialog, R.id.walk_dialog_route_name));
                dialog.findViewById(R.id.walk_dialog_reject).performClick();
            }
        }

        // A rejected invite leaves session 5002 with no invites and only its creator, 1003.
        BackendRule.idleUntil(() -> server.getSession(5002).invites.isEmpty());
        assertEquals(Arrays.asList(1003L), server.getSession(5002).users);
        // Accepting the join request adds 1002 after 1001 and empties the session's join requests.
        BackendRule.idleUntil(() -> server.getSession(5001).users.size() == 2);
        assertEquals(Arrays.asList(ADA, BEN), server.getSession(5001).users);
        assertTrue(server.getSession(5001).joinRequests.isEmpty());
        // Ada's walk with Ben is the one on the map.
        BackendRule.idleUntil(() -> activity.getModelService().getRouteId() == 1L
                && BackendRule.screen(activity, MapWalkFragment.class) != null);
    }

    /** The invite dialog on screen, once it shows one of the friends still waiting, whom it takes. */
    private View shownInvite(List<String> waiting) throws Exception {
        WalkInviteDialog shown = BackendRule.request(activity, WalkInviteDialog.class,
                dialog -> waiting.contains(dialog.nameText.getText().toString()));
        // Removing the name keeps the loop moving and prevents the same dialog from matching
        // again.
        waiting.remove(shown.nameText.getText().toString());
        return shown.getDialog().findViewById(android.R.id.content);
    }
}
