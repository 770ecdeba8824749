/*
 * Registers a fake contacts provider, logs Ada in on AddFriendActivity, and opens the "Scan
 * Contacts" option. Contacts who are users get an Add button that sends a friend request. The
 * others get an Invite button that starts a mail intent to their address, and Ada's own contact is
 * left out. The provider answers two kinds of query: the email query, filtered by the contact id
 * in the first selection argument, and any other URI, which returns every contact in the caller's
 * projection.
 */
package com.lannonia.streetview.friends.fragments;

import static com.lannonia.streetview.BackendRule.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.friends.activities.AddFriendActivity;
import com.lannonia.streetview.login.LoginHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanContactsListFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Of Ada's contacts, Ben is a user she may add, Dora is not one and gets a mail invite, and
     * Ada herself is left out.
     */
    @Test
    public void contactsWhoAreUsersGetAddTheOthersAMailInvite() throws Exception {
        // Registered under the contacts authority, so resolver queries for contacts reach the
        // Contacts class below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddFriendActivity activity = BackendRule.setUp(Robolectric.buildActivity(AddFriendActivity.class));
        // Logged in through the log-in screen, which shows its progress on the screen at hand.
        LoginHelper.getInstance().attachContext(activity);
        BackendRule.logIn("ada@walkers.example", "walking1");
        ListView options = (ListView) activity.findViewById(android.R.id.list);
        // Four options, with "Scan Contacts" at index 3.
        assertEquals(4, options.getAdapter().getCount());
        assertEquals("Scan Contacts", options.getAdapter().getItem(3));
        options.performItemClick(null, 3, 3);

        BackendRule.idleUntil(() -> list(activity) != null && list(activity).getAdapter() instanceof ScanContactsListFragment.ScanContactsAdapter);
        ListView contacts = list(activity);
        ListAdapter rows = contacts.getAdapter();
        // Only two rows from three contacts, because Ada is left out.
        assertEquals(2, rows.getCount());
        View ben = rows.getView(0, null, contacts);
        View dora = rows.getView(1, null, contacts);
        assertEquals("Ben Rambler", text(ben, R.id.add_friend_name));
        assertEquals("Dora Hiker", text(dora, R.id.add_friend_name));

        Button invite = (Button) dora.findViewById(R.id.add_friend_button);
        assertEquals("Invite", invite.getText().toString());
        invite.performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, so the address is read from
        // the inner one.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"dora@hikers.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Button add = (Button) ben.findViewById(R.id.add_friend_button);
        assertEquals("Add", add.getText().toString());
        add.performClick();
        // The request goes from Ada (1001) to Ben (1002).
        BackendRule.idleUntil(() -> backend.server().getState().hasFriendRequest(1001, 1002));
        assertEquals("Request Pending", add.getText().toString());
    }

    private static ListView list(AddFriendActivity activity) {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null while the contacts fragment is missing or has no view yet, so the wait keeps
        // polling.
        return shown instanceof ScanContactsListFragment && ((ScanContactsListFragment) shown).getView() != null
                ? ((ScanContactsListFragment) shown).getListView() : null;
    }

    /** The device's contacts: names by id, and one mail address each. */
    public static class Contacts extends ContentProvider {

        /**
         * Each row is an id, a display name and one mail address; the ids are strings so they can
         * be compared with the selection arguments.
         */
        private static final String[][] CONTACTS = {
                {"1", "Ada Walker", "ada@walkers.example"},
                {"2", "Ben Rambler", "ben@walkers.example"},
                {"3", "Dora Hiker", "dora@hikers.example"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Expects the contact id as the first selection argument and returns only that
            // contact's address.
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                for (String[] contact : CONTACTS) {
                    if (contact[0].equals(selectionArgs[0])) {
                        emails.addRow(new Object[]{contact[2]});
                    }
                }
                return emails;
            }
            // Each row has three values, so the caller's projection must name exactly three
            // columns; they are filled with the id, the name and null.
            MatrixCursor contacts = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                contacts.addRow(new Object[]{contact[0], contact[1], null});
            }
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
