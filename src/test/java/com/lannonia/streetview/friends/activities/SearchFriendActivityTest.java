/*
 * One end-to-end test of finding and adding a friend. A guest sees no "more friends" button. After
 * login, the button opens SearchFriendActivity. A search sent to a server that answers 429 lists
 * "Network Error", and a search on the backend finds Ben, whose Add button sends a friend request.
 * A second search no longer offers him, Ben accepts through FriendRequestDialog, and his posted
 * walk then shows in Ada's activity feed. openSearch catches the intent the button starts and
 * builds the activity from it; rows, firstRow and firstRowText read the search list, where a row
 * that is a bare TextView is a status message, not a user.
 */
package com.lannonia.streetview.friends.activities;

import static com.lannonia.streetview.BackendRule.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.dialog.FriendRequestDialog;
import com.lannonia.streetview.server.ServerState;
import com.lannonia.streetview.statsfragment.FriendActivityFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {

    /**
     * Ids of the seeded users, used in the server's friend checks.
     */
    private static final long ADA = 1001, BEN = 1002;

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;

    @Test
    public void aUserFoundAndAddedWhoAcceptsIsAFriendWhoseWalksShowInTheFeed() throws Exception {
        ServerState server = backend.server().getState();
        activity = BackendRule.startApp();
        // A guest has no friends to add to: no "more friends" until logged in with fewer than four.
        View moreFriends = activity.findViewById(R.id.walk_mates_header).findViewById(R.id.more_friends_button);
        // Hidden entirely (GONE) for a guest; the wait below expects VISIBLE once Ada is logged
        // in.
        assertEquals(View.GONE, moreFriends.getVisibility());
        BackendRule.logIn("ada@walkers.example", "walking1");
        BackendRule.idleUntil(() -> moreFriends.getVisibility() == View.VISIBLE);

        // Without Facebook, "more friends" opens the search; both users' mail has "walk" in it,
        // and Ada herself is left out.
        ActivityController<SearchFriendActivity> search = openSearch();
        // A server that turns the search away (429, too many requests): the list says so.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            // A length of -1 sends the 429 status with no body.
            exchange.sendResponseHeaders(429, -1);
            exchange.close();
        });
        busy.start();
        // The server address points at the busy server only for this one query and is set back at
        // once, so later requests reach the backend rule's server.
        System.setProperty("streetview.server", "http://127.0.0.1:" + busy.getAddress().getPort());
        searchView(search).setQuery("walkers", false);
        System.setProperty("streetview.server", backend.server().getUrl());
        BackendRule.idleUntil(() -> "Network Error".equals(firstRowText(search.get())));
        // Stops at once, with no grace period.
        busy.stop(0);
        searchView(search).setQuery("walk", false);
        View ben = firstRow(search.get());
        assertEquals("Ben Rambler", text(ben, R.id.add_friend_name));
        assertEquals(1, rows(search.get()).getCount());
        Button add = (Button) ben.findViewById(R.id.add_friend_button);
        add.performClick();
        // The button changes as soon as it is clicked, before the server has the request; the wait
        // on the next line covers the server side.
        assertEquals("Request Pending", add.getText().toString());
        BackendRule.idleUntil(() -> server.hasFriendRequest(ADA, BEN));
        // Takes the first search screen through its lifecycle before a second one is opened.
        search.pause().stop().destroy();

        // Asked once, Ben is not offered again.
        ActivityController<SearchFriendActivity> again = openSearch();
        searchView(again).setQuery("ben", false);
        BackendRule.idleUntil(() -> "No Results".equals(firstRowText(again.get())));
        // The only row is the "No Results" message.
        assertEquals(1, rows(again.get()).getCount());
        again.pause().stop().destroy();

        BackendRule.logIn("ben@walkers.example", "walking2");
        View dialog = BackendRule.request(activity, FriendRequestDialog.class, shown -> true).getDialog()
                .findViewById(android.R.id.content);
        assertEquals("Ada Walker", text(dialog, R.id.friend_dialog_name));
        dialog.findViewById(R.id.friend_dialog_accept).performClick();
        BackendRule.idleUntil(() -> server.areFriends(ADA, BEN) && !server.hasFriendRequest(ADA, BEN));

        // Ben walks 800 m of the harbour in ten minutes.
        long now = System.currentTimeMillis();
        // Start and end times are in milliseconds: 600000 ms is the ten minutes, ending now.
        server.postStats(BEN, BackendRule.json("[1002, {route_id: 1, start_time: " + (now - 600000)
                + ", end_time: " + now + ", start_delta: 0.0, end_delta: 800.0, user_start_time: 0,"
                + " user_end_time: 600000}]"));
        BackendRule.logIn("ada@walkers.example", "walking1");
        ((ListView) activity.findViewById(R.id.left_menu_list)).performItemClick(null, 4, 4);
        BackendRule.idleUntil(() -> feed() != null && feed().getListView().getAdapter().getCount() == 2);
        ListView feed = feed().getListView();
        View walk = feed.getAdapter().getView(1, null, feed);
        assertEquals("Ben Rambler", text(walk, R.id.friend_activity_name));
        assertEquals("Harbour Promenade", text(walk, R.id.friend_activity_route));
    }

    private ActivityController<SearchFriendActivity> openSearch() {
        activity.findViewById(R.id.walk_mates_header).findViewById(R.id.more_friends_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFriendActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(SearchFriendActivity.class, started).setup();
    }

    /** The search field the screen put in its action bar. */
    private static SearchView searchView(ActivityController<SearchFriendActivity> search) throws Exception {
        // Reads the screen's private searchView field.
        return (SearchView) BackendRule.field(search.get(), "searchView");
    }

    private FriendActivityFragment feed() {
        return BackendRule.screen(activity, FriendActivityFragment.class);
    }

    private static ListAdapter rows(SearchFriendActivity search) {
        return search.listFragment.getListView().getAdapter();
    }

    /** The first user found, once the search has found one. */
    private static View firstRow(SearchFriendActivity search) throws Exception {
        // Waits until the first row is a user row holding a name field, not a status message.
        BackendRule.idleUntil(() -> rows(search).getCount() > 0
                && rows(search).getView(0, null, search.listFragment.getListView()).findViewById(R.id.add_friend_name) != null);
        return rows(search).getView(0, null, search.listFragment.getListView());
    }

    private static String firstRowText(SearchFriendActivity search) {
        View row = rows(search).getView(0, null, search.listFragment.getListView());
        // Returns null for user rows, so the waits above match only a status message.
        return row instanceof TextView ? ((TextView) row).getText().toString() : null;
    }
}
