package com.lannonia.streetview.friends.fragments;

/**
 * Must be implemented by any activity hosting SearchFriendsListFragment; onAttach enforces this.
 */
public interface OnUserScrollListener
{

  /**
   * Callback invoked when the user scrolls the list of friends or submits the search.
   */
  public void onUserScrolled();
}
