/*
 * A single test: Ben has walked 1200 m of route 3. Tapping his row in Ada's walk mates list opens
 * InviteFriendFragment, which shows his totals and the walks, with his walk in progress ahead of
 * those he has not started. Inviting him from the Riverside Trail row creates a session on route 3
 * with Ben invited. When the fragment is opened again, that row shows the invite as pending, and a
 * recycled row does nothing when tapped.
 */
package com.lannonia.streetview.friends.fragments;

import static com.lannonia.streetview.BackendRule.json;
import static com.lannonia.streetview.BackendRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.server.ServerState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendFragmentTest {

    private static final long ADA = 1001, BEN = 1002;

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;

    @Test
    public void aWalkMateTappedShowsTheirWalksWithInvites() throws Exception {
        ServerState server = backend.server().getState();
        server.createFriendship(json("{user: 1001, friendId: 1002}"));
        // 1200 m on route 3, which is Riverside Trail in the rows checked below.
        server.postStats(BEN, json("[1002, {route_id: 3, start_time: 1000, end_time: 9000, "
                + "start_delta: 0.0, end_delta: 1200.0, user_start_time: 0, user_end_time: 900000}]"));
        activity = BackendRule.startApp();
        BackendRule.logIn("ada@walkers.example", "walking1");

        ListView walkMates = BackendRule.walkMates(activity);
        // Waits for two rows, the second being a user row (view type 1) for Ben.
        BackendRule.idleUntil(() -> walkMates.getAdapter().getCount() == 2 && walkMates.getAdapter().getItemViewType(1) == 1);
        walkMates.performItemClick(walkMates.getAdapter().getView(1, null, walkMates), 1, 1);
        // The fragment is usable only after its stats have loaded and its user is set.
        BackendRule.idleUntil(() -> shown() != null && !shown().loadingStats && shown().currentUser.user != null);

        // The totals, the title, then Ben's walk in progress before the walks he has not started.
        ListView walks = shown().getListView();
        ListAdapter rows = walks.getAdapter();
        // Total distance equals end_delta minus start_delta: 1200 - 0.
        assertEquals(1200f, shown().distance, 0.1f);
        // Rows 0 and 1 are the totals and the title, so row 2 is the walk in progress (route 3)
        // and row 3 is route 1.
        View riverside = rows.getView(2, null, walks);
        assertEquals("Riverside Trail", text(riverside, R.id.friend_invite_route_title));
        assertEquals("Harbour Promenade", text(rows.getView(3, null, walks), R.id.friend_invite_route_title));

        Button invite = (Button) riverside.findViewById(R.id.friend_invite_button);
        assertEquals("Invite to Walk", invite.getText().toString());
        invite.performClick();
        BackendRule.idleUntil(() -> "Request Pending".equals(invite.getText().toString())
                && server.getSession(5001) != null && !server.getSession(5001).invites.isEmpty());
        assertEquals(Arrays.asList(ADA), server.getSession(5001).users);
        assertEquals(3L, server.getSession(5001).routeId);
        // An invite entry holds the invitee as its second element.
        assertEquals(BEN, server.getSession(5001).invites.get(0)[1]);

        // Shown again, the walk is pending; Harbour Promenade's row, drawn again for it, invites
        // to no walk (each invite shows its progress dialog at once).
        InviteFriendFragment first = shown();
        walkMates.performItemClick(walkMates.getAdapter().getView(1, null, walkMates), 1, 1);
        BackendRule.idleUntil(() -> shown() != null && shown() != first && !shown().loadingStats
                && shown().currentUser.user != null && !shown().pendingSessions.isEmpty());
        ListView again = shown().getListView();
        // Row 3 is built first and then handed in as the view to reuse for row 2.
        View recycled = again.getAdapter().getView(2, again.getAdapter().getView(3, null, again), again);
        assertEquals("Riverside Trail", text(recycled, R.id.friend_invite_route_title));
        assertEquals("Request Pending", text(recycled, R.id.friend_invite_button));
        // Every invite shows a progress dialog at once, so the same latest dialog after the click
        // means no invite started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        recycled.findViewById(R.id.friend_invite_button).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private InviteFriendFragment shown() {
        return BackendRule.screen(activity, InviteFriendFragment.class);
    }
}
