/*
 * Binds the four header views of a LeftMenuController from an inflated view hierarchy into its
 * package-private fields, and clears those fields again. inject looks up each id through the
 * ButterKnife Finder, casts each found view to TextView or ImageView, and throws
 * IllegalStateException at the first id that is not found. reset nulls the same four fields.
 */
package com.lannonia.streetview.drawers;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class LeftMenuController$$ViewInjector {
	/**
	 * Lookups run in a fixed order, so when a view is missing, the fields bound before it stay set
	 * and the later ones keep their old values.
	 */
	public static void inject(final Finder finder, final LeftMenuController target, Object source) {
		View view;
		view = finder.findById(source, R.id.profile_name);
		if (view == null) {
			throw new IllegalStateException("Required view with id '"
					+ "2131296538"
					+ "' for field 'mProfileNameTextView' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.profileNameText = (android.widget.TextView) view;
		view = finder.findById(source, R.id.profile_pic);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '"
							+ "2131296536"
							+ "' for field 'mProfilePic' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.profilePic = (android.widget.ImageView) view;
		view = finder.findById(source, R.id.side_menu_profile_background);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '"
							+ "2131296535"
							+ "' for field 'mProfilePicBackground' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.profilePicBackground = (android.widget.ImageView) view;
		view = finder.findById(source, R.id.side_menu_camera);
		if (view == null) {
			throw new IllegalStateException("Required view with id '" + "2131296537"
					+ "' for field 'cameraIcon' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.cameraIcon = (android.widget.ImageView) view;
	}

	/**
	 * After this, any controller method that touches these views throws NullPointerException until
	 * inject runs again.
	 */
	public static void reset(LeftMenuController target) {
		target.profileNameText = null;
		target.profilePic = null;
		target.profilePicBackground = null;
		target.cameraIcon = null;
	}
}
