/*
 * Reads the fragment's networkError, noResults and searchEngine state each time the list asks for
 * a count or a view. The status row therefore appears and disappears without the stored users
 * changing. getCount, getView and hasStatusRow must agree on whether position 0 is the status row.
 */
package com.lannonia.streetview.friends.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.friends.AddOnClickListener;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.dto.FriendRequest;
import com.lannonia.streetview.retrofit.dto.VWUser;

/**
 * Users matching the search, with an optional status row at position 0 ahead of them.
 */
public class SearchFriendsAdapter extends ArrayAdapter<VWUser>
{

  final SearchFriendsListFragment fragment;

  public SearchFriendsAdapter(SearchFriendsListFragment fragment, Context context)
  {
    // Resource 0, because rows are inflated in getView and never by ArrayAdapter.
    super(context, 0);
    this.fragment = fragment;
  }

  @Override
  public View getView(int position, View old, ViewGroup parent)
  {
    // With a status row, every user sits one position later. For example, row 3 shows user 2.
    if (hasStatusRow())
      return position != 0 ? getFriendView(position - 1, old, parent) : getStatusView(old, parent);
    else
      return getFriendView(position, old, parent);
  }

  private View getStatusView(View old, ViewGroup parent)
  {
    // Checks run in this order: an error wins over loading, and loading wins over no results.
    if (fragment.networkError)
      return getMessageView("Network Error", parent);
    // Reached only after the error check, so a network error hides the spinner even while loading.
    if (fragment.searchEngine.loading)
      return getSpinnerView(parent);
    if (fragment.noResults)
      return getMessageView("No Results", parent);
    else
      return old;
  }

  private View getFriendView(int position, View old, ViewGroup parent)
  {
    MatchingFriendViewHolder viewHolder;
    // A new row stores its holder in its tag, so later reuse skips the view lookups.
    if (old == null || position == 0)
    {
      // User index 0 always gets a new row. With no status row it sits at position 0, whose
      // recycled view may be a spinner or message view with no holder in its tag.
      old = LayoutInflater.from(getContext()).inflate(R.layout.add_friend_list_item, parent, false);
      viewHolder = new MatchingFriendViewHolder(fragment, old);
      old.setTag(viewHolder);
    } else
    {
      // Assumes a view reused at any other position is an add-friend row with a holder.
      // getItemViewType keeps status views to position 0.
      viewHolder = (MatchingFriendViewHolder)old.getTag();
    }
    VWUser friend = getItem(position);
    viewHolder.friendName.setText(friend.displayName);
    // Loaded on every bind, because recycled rows change users.
    friend.setProfilePicture(fragment.getActivity(), fragment.profilePicSize, viewHolder.friendProfilePic);
    // The request goes from the logged-in user to this row's user. The listener is replaced each
    // time because recycled rows show other users.
    Long thisUser = LoginHelper.getInstance().getUser().user;
    FriendRequest request = new FriendRequest(thisUser, friend.user, null);
    viewHolder.addFriendButton.setOnClickListener(new AddOnClickListener(fragment.getActivity(), request, "search friends list"));
    return old;
  }

  private View getSpinnerView(ViewGroup parent)
  {
    // Inflated fresh each time. The old view is never reused for the spinner.
    return LayoutInflater.from(getContext()).inflate(R.layout.search_friends_spinner, parent, false);
  }

  private View getMessageView(String message, ViewGroup parent)
  {
    // Error and no-results messages share one layout; only the text differs.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.search_friends_network_error, parent, false);
    TextView errorMessage = (TextView)view.findViewById(R.id.search_friends_error_msg);
    errorMessage.setText(message);
    return view;
  }

  @Override
  public int getCount()
  {
    // Adds one row while the status row is shown, so 10 users count as 11.
    return hasStatusRow() ? super.getCount() + 1 : super.getCount();
  }

  private boolean hasStatusRow()
  {
    // Only the first page's load adds a status row. Later pages load without one.
    return fragment.networkError || fragment.searchEngine.isLoadingFirstPage() || fragment.noResults;
  }

  @Override
  public int getViewTypeCount()
  {
    // Type 0 for position 0, and type 1 for every other row.
    return 2;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Position 0 gets its own view type, so views recycled from it are kept apart from those of
    // the other rows.
    return position != 0 ? 1 : 0;
  }
}
