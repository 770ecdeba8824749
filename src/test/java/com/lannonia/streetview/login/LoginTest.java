/*
 * Drives the app's log-in flows end to end under Robolectric against the fake server held by
 * BackendRule: email sign-up, email sign-in, a refused password, form validation, forgotten
 * password and reset, skipping as a guest, a Facebook session, and a saved user coming back after
 * a restart. Each test reaches the log-in screen through the left menu header and fills the form
 * with helpers that look up views on whatever fragment currently fills the main container. It then
 * waits on the main looper until the asynchronous result appears in LoginHelper, the default
 * preferences, the profile header or the server's state. A helper that touches a field must
 * therefore only run once the wanted screen is in the container.
 */
package com.lannonia.streetview.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.JsonParser;
import com.lannonia.streetview.BackendRule;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.application.MyApplication;
import com.lannonia.streetview.contentprovider.DatabaseConstants;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.server.ServerState;
import com.lannonia.streetview.walklists.WalkListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The account the server is expected to hold already: signing in with "walking1" must yield
     * user id 1001 and the display name checked in the header.
     */
    private static final String ADA = "ada@walkers.example";

    /**
     * Public and annotated so JUnit wraps every test in the rule; it supplies the server whose
     * state the assertions read.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Assigned by openLogin or BackendRule.startApp at the start of each test; every view helper
     * reads through it, so none works before it is set.
     */
    private MainActivity activity;

    @Test
    public void signUpCreatesTheUserShowsItsNameAndUploadsTheGuestsWalks() throws Exception {
        openLogin();
        // A local stat for route 3 is stored while still a guest; the final assertion expects
        // exactly this row uploaded under the new account's id.
        new UserStatDataAccess(activity, activity.getContentResolver()).insertStat(3L, 0f, 0L,
                activity.getString(R.string.treadmill_input_type));
        // The first click only opens the sign-up form with its display-name field; the click after
        // fillIn submits it.
        click(R.id.sign_up_button);
        fillIn("Cy Strider", "cy@walkers.example", "striding");
        click(R.id.sign_up_button);

        // Waits on the looper for a condition rather than a fixed time, because the sign-up
        // request completes asynchronously.
        BackendRule.idleUntil(() -> LoginHelper.getInstance().isLoggedIn());
        ServerState.User user = backend.server().getState().getUserByEmail("cy@walkers.example");
        // The server's record keeps the password as typed, so it can be compared directly.
        assertEquals("striding", user.password);
        // The same token must reach three places, the server record, MyApplication.authToken and
        // the preference under setting_token; a mismatch in any of them fails here.
        assertEquals(user.token, MyApplication.authToken);
        assertEquals(user.token, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.setting_token), null));
        assertEquals("Cy Strider", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        BackendRule.idleUntil(() -> shown() instanceof WalkListFragment);
        // The walk made before signing up is the new user's, on the server too.
        BackendRule.idleUntil(() -> backend.server().getState().getStatsOf(user.id).size() == 1);
        // Route 3 is the guest stat inserted above, so the single uploaded row is that walk moved
        // to the new user rather than a fresh one.
        assertEquals(3, backend.server().getState().getStatsOf(user.id).get(0).get("route_id").getAsLong());
    }

    @Test
    public void signInFromAFreshInstallBringsTheUsersStatsDown() throws Exception {
        // Seeds one finished stat for user 1001 on the server only; the app starts with no local
        // rows, so any row found later must have come down.
        backend.server().getState().postStats(1001, new JsonParser().parse(
                "[1001, {route_id: 2, start_time: 1000, end_time: 9000, end_delta: 1500.0, finished_walk: 1}]")
                .getAsJsonArray());
        signInAsAda("walking1");

        BackendRule.idleUntil(() -> LoginHelper.getInstance().isLoggedIn());
        // 1001 is the id the stat was seeded under, which ties the seeded row to the signed-in
        // account.
        assertEquals(Long.valueOf(1001), LoginHelper.getInstance().getUser().user);
        // Queries the content provider directly: exactly one row is expected, carrying route 2,
        // end_time 9000 and the synched flag set to 1.
        Cursor stats = activity.getContentResolver().query(DatabaseConstants.DataEntry.userStatDataUri, null, null, null, null);
        assertTrue(stats.moveToFirst());
        assertEquals(1, stats.getCount());
        assertEquals(2, stats.getLong(stats.getColumnIndex("route_id")));
        assertEquals(9000, stats.getLong(stats.getColumnIndex("end_time")));
        assertEquals(1, stats.getInt(stats.getColumnIndex(activity.getString(R.string.synched_with_server))));
        stats.close();
        assertEquals("Ada Walker", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersCause() throws Exception {
        signInAsAda("not-walking");

        // ProgressDialog is a subclass of AlertDialog, so the latest dialog is at first the
        // request's progress dialog; the wait ends only at the dialog shown after it.
        BackendRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Compared verbatim, so any change to the error text breaks this check.
        assertEquals("Wrong password", shadowOf(error).getMessage().toString());
        assertFalse(LoginHelper.getInstance().isLoggedIn());
        // "You" is the header label with nobody logged in, and a refused sign-in must leave it
        // unchanged.
        assertEquals("You", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void eachWrongFieldGetsItsMessageAndNothingIsSent() throws Exception {
        openLogin();
        click(R.id.sign_up_button);

        // Each attempt has exactly one bad field, in the order name, email, password, so the
        // latest toast names the check that failed.
        fillIn("", "dee@walkers.example", "striding");
        click(R.id.sign_up_button);
        assertEquals("Please insert display name", ShadowToast.getTextOfLatestToast());
        // "dee@walkers" has no dot after the at sign, which the validator rejects.
        fillIn("Dee", "dee@walkers", "striding");
        click(R.id.sign_up_button);
        assertEquals("Please insert valid email address", ShadowToast.getTextOfLatestToast());
        // Five characters, one short of the six the message requires.
        fillIn("Dee", "dee@walkers.example", "strid");
        click(R.id.sign_up_button);
        assertEquals("Password must be at least 6 characters long", ShadowToast.getTextOfLatestToast());

        // A further second of looper time lets any request sent by mistake reach the server before
        // the null checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(backend.server().getState().getUserByEmail("dee@walkers.example"));
        // No dialog at all, not even a progress dialog, shows that no attempt got as far as a
        // request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterLoggingInWithTheTemporaryOne() throws Exception {
        openLogin();
        click(R.id.fb_login_sign_in_button);
        // Null leaves the display-name field alone, since the sign-in form is not given one.
        fillIn(null, ADA, "");
        // Only the email field is used here; the password stays empty.
        click(R.id.email_login_forgot_password_text);
        BackendRule.idleUntil(() -> "A temporary password has been sent to your email account."
                .equals(ShadowToast.getTextOfLatestToast()));

        // The temporary password is read from the server's state, where the reset request stored
        // it.
        fillIn(null, ADA, backend.server().getState().getUserByEmail(ADA).tempPassword);
        click(R.id.sign_up_button);
        // Signing in with the temporary password leads to the reset screen instead of the walk
        // list.
        BackendRule.idleUntil(() -> shown() instanceof ResetPasswordFragment);
        ((EditText) view(R.id.password)).setText("rambling");
        ((EditText) view(R.id.password_verify)).setText("rambles");
        // The two fields differ by one letter, so the match check refuses it with a toast before
        // the verify field is corrected.
        click(R.id.reset_password_button);
        assertEquals("Passwords do not match!", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.password_verify)).setText("rambling");
        click(R.id.reset_password_button);

        BackendRule.idleUntil(() -> shown() instanceof WalkListFragment);
        ServerState.User ada = backend.server().getState().getUserByEmail(ADA);
        assertEquals("rambling", ada.password);
        // The temporary password must be cleared once the new one is set.
        assertNull(ada.tempPassword);
        // With true as the default, this passes only if false was actually stored, not if the key
        // is merely missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.setting_reset_password), true));
    }

    @Test
    public void skipLeavesTheLoginScreenAsAGuest() throws Exception {
        openLogin();
        click(R.id.fb_login_skip_text);

        BackendRule.idleUntil(() -> shown() instanceof WalkListFragment);
        // Skipping sets the skipped flag while leaving the user logged out.
        assertTrue(LoginHelper.getInstance().isLoginSkipped());
        assertFalse(LoginHelper.getInstance().isLoggedIn());
        assertEquals("You", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void openedFacebookSessionRegistersTheFacebookUser() throws Exception {
        activity = BackendRule.startApp();
        // No log-in screen is opened; the session is opened directly, so registration must start
        // from the session opening alone.
        Session.openActiveSessionForTest("fb-token", new GraphUser("fb-42", "Fay Book"));

        BackendRule.idleUntil(() -> LoginHelper.getInstance().isLoggedIn());
        ServerState.User fay = backend.server().getState().getUserByFacebookId("fb-42");
        assertEquals("Fay Book", fay.displayName);
        // The server keeps the session's token for the account it created.
        assertEquals("fb-token", fay.facebookToken);
        assertEquals("Fay Book", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void savedUserComesBackAtTheNextStart() throws Exception {
        // Skipped once, then logged in from the menu's header.
        openLogin();
        // Starting as a skipped guest and only then signing in from the menu header makes the
        // later isLoginSkipped check meaningful.
        click(R.id.fb_login_skip_text);
        BackendRule.idleUntil(() -> shown() instanceof WalkListFragment);
        activity.findViewById(R.id.left_menu_header).performClick();
        BackendRule.idleUntil(() -> shown() instanceof FbLoginFragment);
        click(R.id.fb_login_sign_in_button);
        fillIn(null, ADA, "walking1");
        click(R.id.sign_up_button);
        BackendRule.idleUntil(() -> LoginHelper.getInstance().isLoggedIn());
        // The running activity is fully torn down before the restart, so nothing carries over in
        // its views.
        BackendRule.app().pause().stop().destroy();

        // Runs between the old activity's destroy and the new one's setup, so the checks below see
        // what a fresh start loads.
        BackendRule.restartLogin();
        activity = BackendRule.setUp(Robolectric.buildActivity(MainActivity.class));
        assertTrue(LoginHelper.getInstance().isLoggedIn());
        assertEquals(Long.valueOf(1001), LoginHelper.getInstance().getUser().user);
        assertEquals("Ada Walker", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        // An email user, not a guest who skipped: the camera is offered for a profile picture.
        assertFalse(LoginHelper.getInstance().isLoginSkipped());
        // The camera entry in the side menu must be visible for a logged-in email user.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.side_menu_camera).getVisibility());
    }

    /** The left menu's header, tapped while logged out. */
    private void openLogin() throws Exception {
        activity = BackendRule.startApp();
        activity.findViewById(R.id.left_menu_header).performClick();
        // Waits for the transition, as the header click only starts the fragment change.
        BackendRule.idleUntil(() -> shown() instanceof FbLoginFragment);
    }

    /** Ada signs in on the log-in screen with the password. */
    private void signInAsAda(String password) throws Exception {
        openLogin();
        click(R.id.fb_login_sign_in_button);
        fillIn(null, ADA, password);
        click(R.id.sign_up_button);
    }

    private Fragment shown() {
        // May be null before the first screen is added; idleUntil conditions use instanceof, so
        // null just reads as not yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** A view of the screen shown; the one it replaces may still be leaving. */
    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // One second of looper time lets the click's fragment transitions and posted work run;
        // results from the server are still awaited separately with idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void fillIn(String name, String email, String password) {
        // Passing null skips the display-name field, as the sign-in and forgot-password steps do.
        if (name != null) {
            ((EditText) view(R.id.email_login_display_name)).setText(name);
        }
        ((EditText) view(R.id.email_login_email)).setText(email);
        ((EditText) view(R.id.email_login_password)).setText(password);
    }
}
