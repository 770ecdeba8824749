/*
 * Adapter for a friend's walk history on the invite screen: a totals header, a title row, then one
 * row per InviteFriendItem with progress and an invite, join or pending button. Header and title
 * are built from scratch from the fragment's fields, while route rows are recycled through a
 * ViewHolder kept in the view's tag. Each route row's button comes from comparing the item with
 * the current user's routes, buddy counts and sessions and with the fragment's pending sessions,
 * so the buttons are only as current as those fields; the fragment's callbacks call buildList when
 * they change.
 */
package com.lannonia.streetview.friends.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.HistoryTotalsView;

import java.text.DecimalFormat;

/**
 * Positions 0 and 1 hold null placeholders and are drawn as the totals header and the walks title.
 * Only positions 2 and later are read as items.
 */
class HistoryAdapter extends ArrayAdapter<InviteFriendItem> {
    /**
     * Source of all state beyond the items: current and friend user, totals, pending sessions and
     * image sizes.
     */
    final InviteFriendFragment fragment;

    /**
     * Resource 0 is unused because getView builds every row itself.
     */
    public HistoryAdapter(InviteFriendFragment fragment, Context context) {
        super(context, 0);
        this.fragment = fragment;
    }

    /**
     * Three view types keep ListView recycling route rows only with other route rows.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // 0: totals header, 1: walks title, 2: route rows
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else if (position == 1)
            return 1;
        else
            return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header and title ignore convertView and are built on every call, so the totals
        // always show the latest fragment fields.
        View view = null;

        switch (getItemViewType(position)) {
            case 0:
                view = createTotalsView();
                break;
            case 1:
                view = createTitleView(parent);
                break;
            case 2:
                view = createItemView(position, convertView, parent);
                break;
        }

        return view;
    }

    private View createTitleView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.friend_invite_walks_title, parent, false);
    }

    /**
     * A fresh view on every call, so no totals from an earlier bind linger.
     */
    private View createTotalsView() {
        HistoryTotalsView totalsView = new HistoryTotalsView(getContext());
        totalsView.setUserProfile(fragment.friendUser);
        // A null displayName would print as "null's Totals".
        totalsView.setTitleText(fragment.friendUser.displayName + "'s Totals");

        // Totals stay hidden until FriendStatsCallback clears loadingStats and rebuilds.
        if (!fragment.loadingStats) {
            totalsView.showTotals();
            totalsView.setUserTime(fragment.totalUserTime);
            totalsView.setCheckpoints(fragment.checkpoints);
            totalsView.setDistance(fragment.distance);
            totalsView.setCompletedWalkMedals(fragment.completedWalks, fragment.getActivity());
        } else {
            totalsView.hideTotals();
        }

        return totalsView;
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        InviteFriendViewHolder holder = null;
        // New rows get a ViewHolder stored in the tag. Recycled rows reuse it, so every bind below
        // must set all state it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.friend_invite_list_item, parent, false);
            holder = new InviteFriendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InviteFriendViewHolder) convertView.getTag();
        }

        InviteFriendItem item = getItem(position);
        holder.item = item;

        // Two or more walking buddies count as a group here and in bindRouteState.
        holder.inGroupIcon.setVisibility(item.numWalkingBuddies < 2 ? View.INVISIBLE : View.VISIBLE);
        holder.routeTitle.setText(item.route.getShortName());
        // Each of these sets every view it touches, so their order among themselves does not
        // matter.
        loadRouteImage(holder, item.route);
        bindProgress(holder, item);
        bindRouteState(holder, item);

        return convertView;
    }

    /**
     * Button priority is pending, then both in groups, then join, then invite. currentUserIndex is
     * -1 when the current user has no record of the route.
     */
    private void bindRouteState(InviteFriendViewHolder holder, InviteFriendItem item) {
        // Index into the current user's parallel routes, numWalkingBuddies and walkSessions lists.
        int currentUserIndex = fragment.currentUser.routes.indexOf(item.route.getId());

        // The current user counts as already walking only with a group (two or more buddies) on
        // the same route.
        boolean alreadyWalking = currentUserIndex != -1 && fragment.currentUser.numWalkingBuddies.get(currentUserIndex) >= 2;
        // Example: an item with 3 buddies is being walked; if the user's entry for the route shows
        // 2 buddies the row gets the blocked button, and with 1 it gets Request to Join.
        boolean isBeingWalked = item.numWalkingBuddies >= 2;
        boolean isPending = hasPendingInvite(currentUserIndex);
        // The -1 for a route the user has no record of is handed to the click listener as is.
        long sessionId = currentUserIndex == -1 ? -1 : fragment.currentUser.walkSessions.get(currentUserIndex);

        // Reset first because rows are recycled. Only bindAlreadyWalkingButton shows this icon,
        // and only bindPendingButton changes the text colour.
        holder.cantWalkIcon.setVisibility(View.INVISIBLE);
        holder.inviteButton.setTextColor(holder.inviteTextColors);

        // Pending wins even when both are walking in groups, so a sent request always shows as
        // pending.
        if (isPending)
            bindPendingButton(holder);
        else if (alreadyWalking && isBeingWalked)
            bindAlreadyWalkingButton(holder);
        else if (isBeingWalked)
            bindJoinButton(holder, item, sessionId);
        else
            bindInviteButton(holder, item, sessionId);
    }

    /**
     * Used when the friend has no group on this route; the click listener gets requestJoin false.
     */
    private void bindInviteButton(InviteFriendViewHolder holder, InviteFriendItem item, long sessionID) {
        holder.inviteButton.setBackgroundResource(R.drawable.invite_to_walk_selector);
        holder.inviteButton.setText("Invite to Walk");
        setInviteClickListener(holder, fragment.currentUser, false, sessionID, item);
    }

    /**
     * Used when the friend's group exists but the user has none there; the click listener gets
     * requestJoin true.
     */
    private void bindJoinButton(InviteFriendViewHolder holder, InviteFriendItem item, long sessionID) {
        holder.inviteButton.setBackgroundResource(R.drawable.join_request_selector);
        holder.inviteButton.setText("Request to Join");
        setInviteClickListener(holder, fragment.currentUser, true, sessionID, item);
    }

    /**
     * Keeps the join text but uses a different background, and its listener only explains why
     * nothing can be sent.
     */
    private void bindAlreadyWalkingButton(InviteFriendViewHolder holder) {
        holder.cantWalkIcon.setVisibility(View.VISIBLE);
        holder.inviteButton.setBackgroundResource(R.drawable.button_request_to_join);
        holder.inviteButton.setText("Request to Join");
        setAlreadyWalkingClickListener(holder);
    }

    /**
     * Package-visible so the invite callback can mark the row once a request succeeds.
     */
    final void bindPendingButton(InviteFriendViewHolder holder) {
        holder.inviteButton.setBackgroundResource(R.drawable.sent_button_on_white);
        holder.inviteButton.setText("Request Pending");
        holder.inviteButton.setTextColor(fragment.getResources().getColor(R.color.request_pending));
        // A recycled row must not keep the last item's invite or join.
        holder.inviteButton.setOnClickListener(null);
    }

    /**
     * A new listener on every bind, replacing whatever the recycled row held.
     */
    private void setAlreadyWalkingClickListener(InviteFriendViewHolder holder) {
        holder.inviteButton.setOnClickListener(new AlreadyWalkingClickListener(this));
    }

    /**
     * A new listener on every bind, carrying the row's holder, the join flag, the item and the
     * session id.
     */
    private void setInviteClickListener(final InviteFriendViewHolder holder, final VWUser user, final boolean requestJoin, final long sessionId, final InviteFriendItem item) {
        holder.inviteButton.setOnClickListener(new InviteOrJoinClickListener(this, holder, requestJoin, item, sessionId));
    }

    /**
     * Matches the friend's pending sessions by route id. Returns true when the current user is
     * listed as inviter or join requester; always false for index -1.
     */
    private boolean hasPendingInvite(int currentIndex) {
        if (currentIndex != -1) {
            for (WalkSession session : fragment.pendingSessions) {
                // Matches on the route at currentIndex, which is the row's route because the index
                // came from indexOf.
                if (session.route_id.equals(fragment.currentUser.routes.get(currentIndex))) {
                    // Either direction counts: an invite the user sent or a join the user
                    // requested.
                    if (session.invitedBy.contains(fragment.currentUser.user) || session.joinRequest.contains(fragment.currentUser.user)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void bindProgress(InviteFriendViewHolder holder, InviteFriendItem item) {
        String userDist = Util.formatDistanceValue(item.distance, getContext());
        String totalDist = Util.formatDistanceLong(item.route.getTotalDistance(), getContext());

        // Example: 1.5 of 6.0 gives 25.0, shown as "25". The "##" pattern prints no fraction, so
        // 33.3 shows as "33".
        double progress = (item.distance / item.route.getTotalDistance()) * 100d;
        // DecimalFormat rounds half-even by default, so 12.5 shows as "12" and 13.5 as "14".
        String progressString = new DecimalFormat("##").format(progress);

        // Example: if the formatters give "1.5" and "6.0 km", the text reads "1.5/6.0 km (25%)".
        holder.progressText.setText(userDist + "/" + totalDist + " (" + progressString + "%)");
    }

    /**
     * The image is sized from routeImageWidth and frameHeight, which are read in
     * onActivityCreated.
     */
    private void loadRouteImage(InviteFriendViewHolder holder, Route route) {
        String url = route.getTitlePictureURL();
        // smart() asks Thumbor for smart cropping to exactly that width and height.
        String thumborUrl = Util.getThumbor().buildImage(url).resize(fragment.routeImageWidth, fragment.frameHeight).smart().toUrl();
        // Picasso loads the image asynchronously and, for a reused ImageView, replaces any earlier
        // request for that view.
        PicassoUtils.getPicasso(fragment.getActivity()).load(thumborUrl).into(holder.routeImage);
    }
}
