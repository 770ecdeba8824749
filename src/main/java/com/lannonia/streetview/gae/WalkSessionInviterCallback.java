/*
 * Callback for a walk-session invite: besides the void Retrofit outcome, it reports an invite the
 * server rejected and the id of a newly created session.
 */
package com.lannonia.streetview.gae;

import com.lannonia.streetview.retrofit.RetrofitVoidCallback;

/**
 * onSessionCreated fires only when invite was called with sessionId -1.
 */
public interface WalkSessionInviterCallback extends RetrofitVoidCallback {
    /**
     * Called on an HTTP 455 reply to the invite.
     */
    public abstract void onInviteRejected();

    public abstract void onSessionCreated(long sessionId);
}
