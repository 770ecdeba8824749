/*
 * Invites a friend on a walk, showing a progress dialog while the server calls run. invite() saves
 * the friend and route, then takes one of two paths. If there is no session yet, it first creates
 * one (inviteToRoute), and the session callback passes the new id on through callInviteFriend. If
 * a session id is given, it goes straight to inviteFriend. Failures come back through
 * callOnInviteError, which only tells the listener. The callback objects hold this inviter, so the
 * friend and route saved by invite() must still be in place when the asynchronous replies arrive.
 */
package com.lannonia.streetview.gae;

import android.app.ProgressDialog;
import android.content.Context;

import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.apis.WalkSessionInvitesAPI;
import com.lannonia.streetview.retrofit.apis.WalkSessionsAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.retrofit.dto.WalkSessionInvite;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;

public class WalkSessionInviter {

    Context context;
    WalkSessionInviterCallback listener;
    private long routeId;

    /**
     * The friend being invited. It is set by invite before any request and read by inviteFriend,
     * possibly only after session creation has finished.
     */
    private VWUser user;

    ProgressDialog progressDialog;

    // Lets the callback classes reach the private methods below
    static void callInviteFriend(WalkSessionInviter inviter, Long sessionId) {
        inviter.inviteFriend(sessionId);
    }

    static void callOnInviteError(WalkSessionInviter inviter, RetrofitError error) {
        inviter.onInviteError(error);
    }

    public WalkSessionInviter(Context c, WalkSessionInviterCallback callback) {
        context = c;
        listener = callback;
    }

    /**
     * A sessionId of -1 means there is no session yet. The dialog is shown before either path
     * starts.
     */
    public void invite(VWUser user, long sessionId, long routeId) {
        progressDialog = ProgressDialog.show(context, "", "Inviting friend on walk");
        this.user = user;
        this.routeId = routeId;
        // Without a session id a new walk session is created first
        if (sessionId == -1)
            inviteToRoute();
        else
            inviteFriend(sessionId);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists by the
     * time invite can be called.
     */
    private Callback<WalkSession> sessionCallback = new SessionCreationCallback(this);

    private void inviteToRoute() {
        WalkSessionsAPI walkSessionsAPI = Util.createApiService(WalkSessionsAPI.class, true);
        WalkSessionInvite invite = new WalkSessionInvite();
        invite.route_id = routeId;
        // The session-creation request names only the logged-in user and the route; the friend is
        // added in the second step.
        invite.user = LoginHelper.getInstance().getUser().user;

        walkSessionsAPI.createWalkSession(invite, sessionCallback);
    }

    private void inviteFriend(Long sessionId) {
        WalkSessionInvite invite = new WalkSessionInvite();
        // friendId is the user passed to invite, and invite.user is the logged-in sender.
        invite.friendId = user.user;

        invite.user = LoginHelper.getInstance().getUser().user;
        invite.route_id = routeId;
        invite.id = sessionId;

        WalkSessionInvitesAPI api = Util.createApiService(WalkSessionInvitesAPI.class, true);
        api.createWalkSessionInvite(invite, friendInviteCallback);
    }

    private Callback<Void> friendInviteCallback = new FriendInviteCallback(this);

    private void onInviteError(RetrofitError error) {
        // The RetrofitError is not passed on, and nothing is reported if no listener was given.
        if (listener != null)
            listener.onFailure();
    }

    final void showError(RetrofitError error) {
        // Wraps the Retrofit failure in HttpError, which shows it using this inviter's context.
        HttpError httpError = new HttpError(error);
        httpError.showError(context);
    }
}
