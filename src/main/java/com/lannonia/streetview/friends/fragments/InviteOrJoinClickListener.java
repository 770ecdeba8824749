/*
 * A new listener is created for each row with that row's holder and item. On click it makes a
 * fresh InviteOrJoinCallback, logs a Flurry event, and starts either a join request or an invite
 * for adapter.fragment.friendUser. The callback reads this listener's fields later, which is why
 * they are final and fixed at construction.
 */
package com.lannonia.streetview.friends.fragments;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.gae.WalkSessionInviter;
import com.lannonia.streetview.gae.WalkSessionJoinRequester;

/**
 * Row button listener. When requestJoin is true it asks to join item.walkSessionId; otherwise it
 * invites the friend to item's route.
 */
class InviteOrJoinClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    final InviteFriendViewHolder holder;
    final boolean requestJoin;
    final InviteFriendItem item;
    final long sessionId;

    /**
     * sessionId is the current user's session id for this route, or -1 when the current user
     * has no record of it (see bindRouteState).
     */
    InviteOrJoinClickListener(HistoryAdapter adapter,
            InviteFriendViewHolder holder, boolean requestJoin, InviteFriendItem item, long sessionId) {
        this.adapter = adapter;
        this.holder = holder;
        this.requestJoin = requestJoin;
        this.item = item;
        this.sessionId = sessionId;
    }

    @Override
    public void onClick(View v) {
        // A new callback on every click ties each server reply to this listener's item and holder,
        // not to whatever the row shows by then.
        InviteOrJoinCallback callback = new InviteOrJoinCallback(this);

        if (requestJoin) {
            FlurryAgent.logEvent("Request to Join Clicked: Friends List");
            WalkSessionJoinRequester request = new WalkSessionJoinRequester(adapter.getContext(), callback);
            // Uses the friend's session id stored in the item, not the current user's sessionId.
            request.requestJoin(adapter.fragment.friendUser, item.walkSessionId);
        } else {
            FlurryAgent.logEvent("Invite to Walk Clicked: Friends List");
            WalkSessionInviter inviter = new WalkSessionInviter(adapter.getContext(), callback);
            // sessionId is passed as held, -1 included. item.route must be non-null, or getId
            // throws here.
            inviter.invite(adapter.fragment.friendUser, sessionId, item.route.getId());
        }
    }
}
