/*
 * Looks up each view of an invite row by resource id, in a fixed order, and stores it on the
 * matching InviteFriendViewHolder field with a cast. reset clears the same fields. Each field is
 * assigned only after its own null check, so the first missing view stops injection: fields
 * checked before it are set, and the ones after it keep their old values.
 */
package com.lannonia.streetview.friends.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannonia.streetview.R;

/**
 * Binds the six ViewHolder fields by resource id. Any missing view throws IllegalStateException,
 * so friend_invite_list_item must contain all six.
 */
public class InviteFriendViewHolder$$ViewInjector {
    /**
     * source is the row view given to ButterKnife.inject, and finder resolves ids against it. One
     * local view variable is reused for every lookup.
     */
    public static void inject(ButterKnife.Finder finder, final InviteFriendViewHolder target, Object source) {
        View view;
        view = finder.findById(source, R.id.friend_invite_route_image);
        if (view == null) {
            // The id in this message is a string literal and is not read from R.
            throw new IllegalStateException("Required view with id '" + "2131296409" + "' for field 'routeImage' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast assumes the view with this id is an ImageView. Any other view type throws
        // ClassCastException here instead of when the row is filled.
        target.routeImage = (ImageView) view;
        view = finder.findById(source, R.id.friend_invite_route_title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296410" + "' for field 'routeTitle' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.routeTitle = (TextView) view;
        view = finder.findById(source, R.id.friend_invite_progress);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296411" + "' for field 'progressText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.progressText = (TextView) view;
        view = finder.findById(source, R.id.friend_invite_button);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296412" + "' for field 'inviteButton' was not found. If this view is optional add '@Optional' annotation.");
        }
        // Must be a Button, because the InviteFriendViewHolder constructor reads this field's text
        // colours right after injection returns.
        target.inviteButton = (Button) view;
        view = finder.findById(source, R.id.friend_in_group_icon);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296413" + "' for field 'inGroupIcon' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.inGroupIcon = (ImageView) view;
        view = finder.findById(source, R.id.walk_mate_cant_walk_icon);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296414" + "' for field 'cantWalkIcon' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.cantWalkIcon = (ImageView) view;
    }

    /**
     * Nulls every bound field, leaving the holder unusable until inject runs again.
     */
    public static void reset(InviteFriendViewHolder target) {
        // Only the six bound fields are cleared. inviteTextColors and item keep their values.
        target.routeImage = null;
        target.routeTitle = null;
        target.progressText = null;
        target.inviteButton = null;
        target.inGroupIcon = null;
        target.cantWalkIcon = null;
    }
}
