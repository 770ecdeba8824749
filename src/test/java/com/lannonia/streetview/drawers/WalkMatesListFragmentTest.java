/*
 * Robolectric tests of the walk mates drawer, run against the server state held by BackendRule:
 * inviting a friend who then accepts, leaving a group, an invite turned into a request to join,
 * and a join request tied to one walk. Each test seeds friendships, sessions and invites on the
 * server first, then startOnWalk logs in and opens walk 1. The test clicks buttons and waits with
 * BackendRule.idleUntil until the button text and the server state agree. Every row lookup goes
 * through positionOf, which waits until the fragment's adapter exists and is bound to the expected
 * walk. Logging in as another user partway through lets one activity act for both sides.
 */
package com.lannonia.streetview.drawers;

import static com.lannonia.streetview.BackendRule.field;
import static com.lannonia.streetview.BackendRule.json;
import static com.lannonia.streetview.BackendRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.dialog.WalkInviteDialog;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.server.ServerState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalkMatesListFragmentTest {

    /**
     * User ids of the two seeded accounts, the same numbers as the 1001 and 1002 in the JSON
     * fixtures, compared against the server's session member lists.
     */
    private static final long ADA = 1001, BEN = 1002;

    /**
     * JUnit builds a fresh test object for each method, so each test gets its own rule and its own
     * server state.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set by startOnWalk (or by startApp directly), and read by every helper below, so it must be
     * assigned before any row or screen lookup.
     */
    private MainActivity activity;

    @Test
    @SuppressWarnings("unchecked")
    public void aFriendInvitedToTheWalkWhoAcceptsWalksWithMe() throws Exception {
        ServerState server = backend.server().getState();
        // Ada and Ben are friends, so Ben gets a row in Ada's drawer.
        server.createFriendship(json("{user: 1001, friendId: 1002}"));
        startOnWalk("ada@walkers.example", "walking1");

        // The drawer's header shows the walk picked.
        View header = activity.findViewById(R.id.walk_mates_header);
        // The expected text keeps its trailing space, because assertEquals compares the exact
        // string.
        assertEquals("Harbour Promenade ", text(header, R.id.walk_mates_walk_text_dynamic));
        RoboMenu menu = new RoboMenu(activity);
        // Fills the RoboMenu so that findItem can confirm the friends icon exists before the click
        // goes through the shadow.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.friends_icon));
        shadowOf(activity).clickMenuItem(R.id.friends_icon);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer slides in as the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the draw pass matters here; the 10 by 10 bitmap is just a surface to draw on.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
        View ben = rowOf("Ben Rambler");
        Button invite = (Button) ben.findViewById(R.id.walk_mates_item_invite_button);
        assertEquals("Invite to Walk", invite.getText().toString());
        // Moves the clock forward so that a friends load started at launch counts as older than
        // the click and cannot put the button back to its old text.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        invite.performClick();
        // Waits for both sides: the button has changed, and the server holds session 5001 with an
        // invite in it.
        BackendRule.idleUntil(() -> "Request Pending".equals(invite.getText().toString())
                && server.getSession(5001) != null && !server.getSession(5001).invites.isEmpty());
        assertEquals(1, server.getSession(5001).invites.size());
        // Until Ben accepts, Ada is the only member, and the session is on route 1, the walk that
        // startOnWalk opened.
        assertEquals(Arrays.asList(ADA), server.getSession(5001).users);
        assertEquals(1L, server.getSession(5001).routeId);
        // Drawn again, the row still shows the invite.
        assertEquals("Request Pending", text(rowOf("Ben Rambler"), R.id.walk_mates_item_invite_button));

        // Ben now logs in on the same app; request waits for a WalkInviteDialog and accepts
        // whichever one is shown first.
        BackendRule.logIn("ben@walkers.example", "walking2");
        View dialog = BackendRule.request(activity, WalkInviteDialog.class, shown -> true).getDialog()
                .findViewById(android.R.id.content);
        assertEquals("Ada Walker", text(dialog, R.id.walk_dialog_name));
        assertEquals("Harbour Promenade", text(dialog, R.id.walk_dialog_route_name));
        dialog.findViewById(R.id.walk_dialog_accept).performClick();
        // Walking with others, the stats go up as the walk goes.
        BackendRule.idleUntil(() -> (Boolean) field(field(activity.getModelService(), "statsWriter"), "multiUserSession"));
        assertEquals(Arrays.asList(ADA, BEN), server.getSession(5001).users);
        assertTrue(server.getSession(5001).invites.isEmpty());

        // Ben has walked 500 m of it.
        server.postStats(BEN, json("[1002, {route_id: 1, start_time: 1000, end_time: 9000, "
                + "start_delta: 0.0, end_delta: 500.0}]"));
        BackendRule.logIn("ada@walkers.example", "walking1");
        BackendRule.idleUntil(() -> "is walking with me".equals(text(rowOf("Ben Rambler"), R.id.walk_mates_item_user_status_text)));
        // The leave button sits in the list's first row and shows while Ada walks in a group; the
        // next test checks that it hides after she leaves.
        assertEquals(View.VISIBLE, walkMates().getAdapter().getView(0, null, walkMates())
                .findViewById(R.id.leave_group_button).getVisibility());
        // On the map Ben stands 500 m along the walk.
        Map<VWUser, Marker> onMap = (Map<VWUser, Marker>) field(field(mapScreen(), "mapFragment"), "friendMarkers");
        assertEquals(1, onMap.size());
        assertEquals("Ben Rambler", onMap.keySet().iterator().next().displayName);
        // Allows 1 m of error between the marker and the walked distance.
        assertEquals(500.0, alongWalk(onMap.values().iterator().next().getPosition()), 1.0);
    }

    @Test
    public void leavingTheGroupLeavesTheWalkSession() throws Exception {
        ServerState server = backend.server().getState();
        server.createFriendship(json("{user: 1001, friendId: 1002}"));
        // Ada starts a session on route 1, invites Ben into it as 5001, and Ben joins 5001, so
        // both begin as members.
        server.createWalkSession(json("{user: 1001, route_id: 1}"));
        server.createWalkSessionInvite(json("{user: 1001, friendId: 1002, id: 5001}"));
        server.createWalkSession(json("{user: 1002, id: 5001}"));
        startOnWalk("ada@walkers.example", "walking1");
        BackendRule.idleUntil(() -> "is walking with me".equals(text(rowOf("Ben Rambler"), R.id.walk_mates_item_user_status_text)));

        walkMates().getAdapter().getView(0, null, walkMates()).findViewById(R.id.leave_group_button).performClick();
        // The leave button asks for confirmation first, and the positive button confirms.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving removes only Ada, so Ben remains the one member.
        BackendRule.idleUntil(() -> server.getSession(5001).users.size() == 1);
        assertEquals(Arrays.asList(BEN), server.getSession(5001).users);
        BackendRule.idleUntil(() -> "waiting for invite!".equals(text(rowOf("Ben Rambler"), R.id.walk_mates_item_user_status_text)));
        // Once no group is left, the button is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, walkMates().getAdapter().getView(0, null, walkMates())
                .findViewById(R.id.leave_group_button).getVisibility());
    }

    /**
     * The list showed Ben walking alone; by the time Ada invites him he walks with Cy, so the
     * server refuses the invite (455) and Ada asks to join their walk instead.
     */
    @Test
    public void anInviteToAFriendWalkingWithOthersTurnsIntoARequestToJoin() throws Exception {
        ServerState server = backend.server().getState();
        // Adds Cy as a third user, id 1003 in the fixtures.
        backend.signUpCy();
        server.createFriendship(json("{user: 1001, friendId: 1002}"));
        // Ben walks route 1 alone, so Ada's row for him offers an invite.
        server.createWalkSession(json("{user: 1002, route_id: 1}"));
        startOnWalk("ada@walkers.example", "walking1");
        Button invite = (Button) rowOf("Ben Rambler").findViewById(R.id.walk_mates_item_invite_button);
        assertEquals("Invite to Walk", invite.getText().toString());

        // Changed after the row was drawn: Ben invites Cy and Cy joins, so the button Ada is about
        // to press is out of date.
        server.createWalkSessionInvite(json("{user: 1002, friendId: 1003, id: 5001}"));
        server.createWalkSession(json("{user: 1003, id: 5001}"));
        // Time moves on, as on a device, so a friends load still under way from the start is older
        // than the click and cannot reset the button.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        invite.performClick();
        BackendRule.idleUntil(() -> "Request Pending".equals(invite.getText().toString())
                && !server.getSession(5001).joinRequests.isEmpty());
        // A join request entry holds the asker first and then the friend whose session it targets.
        assertEquals(ADA, server.getSession(5001).joinRequests.get(0)[0]);
        assertEquals(BEN, server.getSession(5001).joinRequests.get(0)[1]);
        // The refused invite leaves the members as they were.
        assertEquals(Arrays.asList(BEN, 1003L), server.getSession(5001).users);
        assertEquals("Request Pending", text(rowOf("Ben Rambler"), R.id.walk_mates_item_invite_button));
    }

    /**
     * Ben walks walk 1 with Cy, and Ada asks to join them. The request stays with walk 1: on walk 3
     * Ben can be invited, back on walk 1 it is pending, and a pending row asks nothing when tapped.
     */
    @Test
    public void aRequestToJoinStaysWithItsWalk() throws Exception {
        ServerState server = backend.server().getState();
        backend.signUpCy();
        server.createFriendship(json("{user: 1001, friendId: 1002}"));
        // Ada is also friends with Cy, so Cy gets a row that can later be recycled.
        server.createFriendship(json("{user: 1001, friendId: 1003}"));
        server.createWalkSession(json("{user: 1002, route_id: 1}"));
        server.createWalkSessionInvite(json("{user: 1002, friendId: 1003, id: 5001}"));
        server.createWalkSession(json("{user: 1003, id: 5001}"));
        startOnWalk("ada@walkers.example", "walking1");
        Button join = (Button) rowOf("Ben Rambler").findViewById(R.id.walk_mates_item_invite_button);
        // Ben already walks with Cy, so the row offers to join instead of to invite.
        assertEquals("Request to Join", join.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        join.performClick();
        BackendRule.idleUntil(() -> "Request Pending".equals(join.getText().toString()));
        assertEquals(1, server.getSession(5001).joinRequests.size());

        // Makes the walk-3 load newer than any load still running from the walk-1 click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        BackendRule.openWalk(activity, 3L);
        // The request belongs to walk 1, so on walk 3 Ben's button offers an invite again.
        assertEquals("Invite to Walk", text(rowOf("Ben Rambler", 3L), R.id.walk_mates_item_invite_button));
        BackendRule.openWalk(activity, 1L);
        assertEquals("Request Pending", text(rowOf("Ben Rambler"), R.id.walk_mates_item_invite_button));

        // Cy's row, drawn again for Ben, keeps no tap of Cy's: no request starts (each shows its
        // progress dialog at once).
        View recycled = walkMates().getAdapter().getView(positionOf("Ben Rambler", 1L), rowOf("Cy Strider"), walkMates());
        assertEquals("Request Pending", text(recycled, R.id.walk_mates_item_invite_button));
        // Every request shows a progress dialog at once, so an unchanged latest dialog after the
        // click proves that no request started.
        Dialog shown = ShadowDialog.getLatestDialog();
        recycled.findViewById(R.id.walk_mates_item_invite_button).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /**
     * Ada on the server's walk 1, logged in, with the walk picked on the map screen.
     */
    private void startOnWalk(String email, String password) throws Exception {
        // Launch, log in, then pick walk 1; openWalk needs a logged-in user, which is why the
        // steps run in this order.
        activity = BackendRule.startApp();
        BackendRule.logIn(email, password);
        BackendRule.openWalk(activity, 1L);
    }

    private MapWalkFragment mapScreen() {
        return BackendRule.screen(activity, MapWalkFragment.class);
    }

    /** How far along walk 1's path the point lies, in metres. */
    private double alongWalk(LatLng point) {
        // Path points come from the app's local database for route 1.
        List<LatLng> path = new RouteDataAccess(activity).getCoordinates(1L);
        double along = 0;
        for (int i = 1; i < path.size(); i++) {
            double segment = metres(path.get(i - 1), path.get(i));
            // The point lies on this segment when the detour through it is less than 0.5 m longer
            // than the segment itself. For example, on a 100 m segment with the point 30 m in, 30
            // + 70 - 100 = 0, so the method returns the distance walked so far plus 30.
            if (metres(path.get(i - 1), point) + metres(point, path.get(i)) - segment < 0.5) {
                return along + metres(path.get(i - 1), point);
            }
            along += segment;
        }
        // No segment matched within tolerance, so the marker is not on the walk.
        throw new AssertionError(point + " is off the walk");
    }

    private static double metres(LatLng a, LatLng b) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }

    private ListView walkMates() {
        return BackendRule.walkMates(activity);
    }

    /** The walk mates row showing the name, once the list holds it for walk 1. */
    private View rowOf(String name) throws Exception {
        return rowOf(name, 1L);
    }

    private View rowOf(String name, long walk) throws Exception {
        // A null convertView makes the adapter build a fresh row.
        return walkMates().getAdapter().getView(positionOf(name, walk), null, walkMates());
    }

    /** Where the list shows the name, once it holds it for the walk. */
    private int positionOf(String name, long walk) throws Exception {
        // A one-element array carries the found index out of the lambda, since a lambda can only
        // capture effectively final locals.
        final int[] row = new int[1];
        BackendRule.idleUntil(() -> {
            ListView list = walkMates();
            // The rows as they stand for the walk: a friends load begun for the walk stored before
            // may answer after the walk's own, and a row made then would act for that walk.
            WalkMatesListFragment mates = (WalkMatesListFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.walk_mates_list_container);
            // Keeps waiting while the adapter is not yet the walk mates adapter or the fragment is
            // bound to another walk.
            if (!(list.getAdapter() instanceof WalkMatesListFragment.WalkMatesListAdapter) || mates.routeId != walk) {
                return false;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Only rows of view type 1 hold a user's name; other rows, such as the one with
                // the leave button, are skipped.
                if (list.getAdapter().getItemViewType(i) == 1) {
                    View view = list.getAdapter().getView(i, null, list);
                    if (name.equals(text(view, R.id.walk_mates_item_display_name))) {
                        row[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        return row[0];
    }
}
