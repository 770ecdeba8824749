/*
 * Holds the clicking listener and reads its adapter, holder and item only when the server replies.
 * Rows are recycled, so it checks that the row still shows the clicked item before changing it.
 */
package com.lannonia.streetview.friends.fragments;

import com.lannonia.streetview.gae.WalkSessionInviterCallback;
import com.lannonia.streetview.gae.WalkSessionJoinRequester;
import com.lannonia.streetview.util.Util;

/**
 * Shared by invite and join clicks. On success the row button turns into "Request Pending" if the
 * row still shows the item. Failure and session creation do nothing here.
 */
class InviteOrJoinCallback implements WalkSessionInviterCallback {
    final InviteOrJoinClickListener listener;

    InviteOrJoinCallback(InviteOrJoinClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // Compares by reference. If the user scrolled and this holder now shows a different item,
        // the button is left unchanged.
        if (listener.holder.item == listener.item) {
            listener.adapter.bindPendingButton(listener.holder);
        }
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSessionCreated(long sessionID) {
    }

    /**
     * A rejected invite is retried as a join request on the item's session. A rejected join
     * request reports the friend as busy.
     */
    @Override
    public void onInviteRejected() {
        if (!listener.requestJoin) {
            // Passes this same callback again, so a successful join request marks the row pending
            // just as a successful invite does.
            WalkSessionJoinRequester request = new WalkSessionJoinRequester(listener.adapter.getContext(), this);
            request.requestJoin(listener.adapter.fragment.friendUser, listener.item.walkSessionId);
        } else {
            Util.showErrorDialog("Friend is already walking with others for this walk.", listener.adapter.getContext());
        }
    }
}
