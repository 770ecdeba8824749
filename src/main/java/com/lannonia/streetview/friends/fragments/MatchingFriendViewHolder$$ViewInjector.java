/*
 * Resolves the three views of an add-friend row through the finder, casts each one to its field's
 * type, and fills MatchingFriendViewHolder. reset undoes this. The checks run one after another,
 * so the first absent view stops the rest from being bound.
 */
package com.lannonia.streetview.friends.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannonia.streetview.R;

/**
 * Binds the three views of an add-friend row onto its holder. Every view is required.
 */
public class MatchingFriendViewHolder$$ViewInjector {
  /**
   * ButterKnife.inject calls this with the holder as target and the row view as source.
   */
  public static void inject(ButterKnife.Finder finder, final MatchingFriendViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.add_friend_profile_pic);
    // A missing view fails here with IllegalStateException rather than leaving a null field that
    // would fail later when the row is filled.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296322' for field 'friendProfilePic' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.friendProfilePic = (ImageView) view;
    
    view = finder.findById(source, R.id.add_friend_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296323' for field 'friendName' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Throws ClassCastException if add_friend_name is not a TextView or a subclass of it.
    target.friendName = (TextView) view;
    
    view = finder.findById(source, R.id.add_friend_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296324' for field 'addFriendButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    // SearchFriendsAdapter sets a click listener on this button on every bind, so the field must
    // be filled.
    target.addFriendButton = (Button) view;
  }

  /**
   * Drops the holder's references to the row's views.
   */
  public static void reset(final MatchingFriendViewHolder target) {
    target.friendProfilePic = null;
    target.friendName = null;
    target.addFriendButton = null;
  }
}
