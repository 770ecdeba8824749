/*
 * Fills the six view fields of FriendActivityFragment.ViewHolder from a row view and clears them
 * again. inject looks each id up through the given finder, throws IllegalStateException if a view
 * is absent, then casts and assigns it. Fields are assigned in order, so a failure partway leaves
 * the earlier fields already set. reset sets all six back to null.
 */
package com.lannonia.streetview.statsfragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannonia.streetview.R;

public class FriendActivityFragment$ViewHolder$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, FriendActivityFragment.ViewHolder target, Object source)
	{
		View view;
		// A view of a different class than the field expects would fail the cast with a
		// ClassCastException rather than the exception below.
		view = finder.findById(source, R.id.friend_activity_profile_border);
		if (view == null)
		{
			throw new IllegalStateException("Required view with id '2131296392' for field 'profileBorder' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.profileBorder = (ImageView) view;
		view = finder.findById(source, R.id.friend_activity_profile_pic);
		if (view == null)
		{
			throw new IllegalStateException("Required view with id '2131296393' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.profilePic = (ImageView) view;
		view = finder.findById(source, R.id.friend_activity_name);
		if (view == null)
		{
			throw new IllegalStateException("Required view with id '2131296394' for field 'userName' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.userName = (TextView) view;
		view = finder.findById(source, R.id.friend_activity_progress);
		if (view == null)
		{
			throw new IllegalStateException("Required view with id '2131296396' for field 'progressText' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.progressText = (TextView) view;
		view = finder.findById(source, R.id.friend_activity_route);
		if (view == null)
		{
			throw new IllegalStateException("Required view with id '2131296398' for field 'routeName' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.routeName = (TextView) view;
		view = finder.findById(source, R.id.friend_activity_medal);
		if (view == null)
		{
			throw new IllegalStateException("Required view with id '2131296397' for field 'medal' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.medal = (ImageView) view;
	}

	/**
	 * Drops every view reference so the holder no longer points at the row's views.
	 */
	public static void reset(FriendActivityFragment.ViewHolder target)
	{
		target.profileBorder = null;
		target.profilePic = null;
		target.userName = null;
		target.progressText = null;
		target.routeName = null;
		target.medal = null;
	}
}
