/*
 * SearchFriendsAdapter stores one of these in each row's tag. fragment is set before injection,
 * and the three view fields are then filled by MatchingFriendViewHolder$$ViewInjector.
 */
package com.lannonia.streetview.friends.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Keeps one row's views so a recycled row can be refilled without looking them up again.
 */
class MatchingFriendViewHolder {
  ImageView friendProfilePic;
  
  TextView friendName;
  
  Button addFriendButton;
  
  final SearchFriendsListFragment fragment;
  
  public MatchingFriendViewHolder(SearchFriendsListFragment fragment, View view)
  {
    this.fragment = fragment;
    // Construction fails if the row lacks any of the three views.
    ButterKnife.inject(this, view);
  }
}
