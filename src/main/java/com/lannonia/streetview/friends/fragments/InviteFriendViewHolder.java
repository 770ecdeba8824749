/*
 * Holds the views of one invite row together with the item it currently shows.
 * InviteOrJoinCallback compares that item by reference to tell whether a recycled row still shows
 * the route that was clicked.
 */
package com.lannonia.streetview.friends.fragments;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class InviteFriendViewHolder {
    ImageView routeImage;
    TextView routeTitle;
    TextView progressText;
    Button inviteButton;
    ImageView inGroupIcon;
    ImageView cantWalkIcon;
    /** The button's own text colours, which the pending state replaces. */
    ColorStateList inviteTextColors;
    /** The item the row shows now. */
    InviteFriendItem item;

    /**
     * Fills all six view fields from the row view and throws if any required view is absent.
     */
    InviteFriendViewHolder(View view) {
        ButterKnife.inject(this, view);
        // Has to run after inject, because inviteButton is null until then. The colours are read
        // once, before any pending state could change them.
        inviteTextColors = inviteButton.getTextColors();
    }
}
