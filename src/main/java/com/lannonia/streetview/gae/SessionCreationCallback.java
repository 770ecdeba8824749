/*
 * First step of WalkSessionInviter's chain. success reports the new session id and continues
 * through WalkSessionInviter.callInviteFriend. failure dismisses the dialog, shows the error and
 * runs callOnInviteError, which is the same error path FriendInviteCallback takes.
 */
package com.lannonia.streetview.gae;

import com.lannonia.streetview.retrofit.dto.WalkSession;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for session creation. On success the chain continues with the friend invite, and the
 * progress dialog stays open until FriendInviteCallback finishes.
 */
class SessionCreationCallback implements Callback<WalkSession> {
    final WalkSessionInviter inviter;

    SessionCreationCallback(WalkSessionInviter walkSessionInviter) {
        super();
        inviter = walkSessionInviter;
    }

    /**
     * Reports the new session before inviting, so the listener learns of it even if the invite
     * then fails. walkSession.id must be non-null for longValue.
     */
    public void onSessionCreated(WalkSession walkSession, Response response) {
        if (inviter.listener != null)
            inviter.listener.onSessionCreated(walkSession.id.longValue());
        // Passes the boxed id unchanged. The invite continues while the dialog is still showing.
        WalkSessionInviter.callInviteFriend(inviter, walkSession.id);
    }

    /**
     * Ends the chain, so the dialog is dismissed here.
     */
    public void failure(RetrofitError error) {
        inviter.progressDialog.dismiss();
        inviter.showError(error);
        // Runs after showError, so the dialog is already visible when the inviter's error handling
        // starts.
        WalkSessionInviter.callOnInviteError(inviter, error);
    }

    @Override
    public void success(WalkSession walkSession, Response response) {
        onSessionCreated(walkSession, response);
    }
}
