package com.lannonia.streetview.friends.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.lannonia.streetview.R;
import com.lannonia.streetview.friends.UserSearchEngine;
import com.lannonia.streetview.friends.UserSearchEngine.UserSearchCompleteCallback;
import com.lannonia.streetview.friends.filters.VWFriendFilter;
import com.lannonia.streetview.friends.filters.VWFriendFilterCallback;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;

import java.util.List;

/**
 * Shows users matching a search. Results go through the friend filter before reaching the adapter,
 * and an extra status row reports an error, a first-page load or no results.
 */
public class SearchFriendsListFragment extends ListFragment
    implements AbsListView.OnScrollListener,
        SearchView.OnQueryTextListener,
        UserSearchCompleteCallback,
        VWFriendFilterCallback {

  ////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////   STATIC CONSTRUCTORS   //////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static SearchFriendsListFragment newInstance() {
    return new SearchFriendsListFragment();
  }
  
  /**
   * Registered only between onResume and onPause, so no bus events arrive while the fragment is
   * paused.
   */
  Bus eventBus = BusProvider.getBus(); 
  
  @Override
  public void onResume() {
    super.onResume();
    eventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    eventBus.unregister(this);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////   FRAGMENTS METHODS   ///////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public SearchFriendsListFragment() {
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The hosting activity must implement OnUserScrollListener, or attaching fails with a
      // ClassCastException.
      scrollListener = (OnUserScrollListener) activity;
    } catch (final ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must OnUserScrollListener SearchFriendsListFragmentCallback");
    }
  }
  
  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {

    // The adapter reads searchEngine and profilePicSize from this fragment, so all of these must
    // be set before any row is drawn.
    adapter = new SearchFriendsAdapter(this, getActivity());
    setListAdapter(adapter);
    searchEngine = new UserSearchEngine(getActivity(), this);
    friendFilter = new VWFriendFilter(getActivity(), this);
    profilePicSize = getActivity().getResources().getDimensionPixelSize(R.dimen.friend_profile_pic_size);

    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.generic_list, container, false);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getListView only works once the view returned from onCreateView is in place, so the listener
    // is set here.
    getListView().setOnScrollListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Ask Android to include the Menu ActionBar button.
    setHasOptionsMenu(true);
  }

  /**
   * Every options item is treated as back navigation.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    FlurryAgent.logEvent("Back From Search Friends Clicked");
    getActivity().onBackPressed();
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////   VIEW CALLBACKS    //////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Called when the user types a new query in the search box.
   *
   * Queries of at least three characters start a new search.
   */
  @Override
  public boolean onQueryTextChange(final String query) {
    // Queries shorter than three characters leave the current results and status untouched.
    // Clearing first keeps old results from mixing with the new ones, and resetting noResults and
    // networkError hides those messages until the new search reports.
    if (query.length() >= 3) {
      noResults = false;
      networkError = false;
      adapter.clear();
      searchEngine.search(query);
      adapter.notifyDataSetChanged();
    }
    return true;
  }

  /**
   * Called when the user submits the search.
   */
  @Override
  public boolean onQueryTextSubmit(final String query) {
    // Submitting starts no search. It only notifies the activity, the same way a scroll does.
    scrollListener.onUserScrolled();
    return true;
  }

  /**
   * When the list is scrolled, check if we need to load more data from server.
   */
  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem,
      final int visibleItemCount, final int totalItemCount) {
    // True once the last row is visible. For example, first 8 plus 5 visible is at least 13 total.
    // totalItemCount > 1 keeps a list holding only the status row from paging.
    boolean loadMore =
        firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1;
    // Paging stops after a network error and while a page is loading, so repeated scroll callbacks
    // do not start duplicate fetches.
    if (!networkError && loadMore && searchEngine.hasMore && !searchEngine.loading) {
      searchEngine.fetchPage();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Overridden from the scroll listener interface. This means that the view
   * state changed.
   */
  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Any move out of idle notifies the activity; returning to idle does not.
    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      scrollListener.onUserScrolled();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////   VARIABLES    ////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////

  private SearchFriendsAdapter adapter;

  /** Used for the infinite scroll pattern */
  UserSearchEngine searchEngine;

  private VWFriendFilter friendFilter;

  /** The size of the profile picture in pixels */
  int profilePicSize;

  /** When we have no search results */
  boolean noResults;

  /** When there is an error fetching search results */
  boolean networkError;

  private OnUserScrollListener scrollListener;


  ////////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////   CALLBACKS    ////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Callback with the filtered users, which are added to the list.
   */
  @Override
  public void onVWFriends(List<VWUser> friends) {
    // Users are appended, never replaced. noResults is set only when no user has arrived from any
    // page.
    networkError = false;
    for (final VWUser friend : friends) {
      adapter.add(friend);
    }
    if (adapter.isEmpty()) {
      noResults = true;
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onError(HttpError error) {
    // A failure marks networkError only while the list is empty, so users already shown stay
    // visible without an error row.
    if (adapter.isEmpty()) {
      networkError = true;
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onSearchComplete(List<VWUser> friends) {
    // Raw search results pass through the filter, and the list is filled only from onVWFriends.
    friendFilter.onFriendsLoaded(friends);
  }

  @Override
  public void onSearchFailed() {
    if (adapter.isEmpty()) {
      networkError = true;
    }
    adapter.notifyDataSetChanged();
  }

}
