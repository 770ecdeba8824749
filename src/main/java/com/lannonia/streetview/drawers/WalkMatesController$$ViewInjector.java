/*
 * Binds eight views of the walk-mates header into a WalkMatesController's fields and clears them
 * again. inject resolves each id through the ButterKnife Finder in a fixed order and stops with
 * IllegalStateException at the first id that is missing. Each found view is cast to the ImageView,
 * TextView, ProgressBar, Button or RelativeLayout type of its field. reset nulls the same eight
 * fields.
 */
package com.lannonia.streetview.drawers;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class WalkMatesController$$ViewInjector {
	/**
	 * Fields bound before a missing view stay assigned. A cast throws ClassCastException if the
	 * layout puts a widget of an incompatible type under one of these ids. Everything the
	 * controller's event handlers draw into must be bound here before it registers on the bus.
	 */
	public static void inject(final Finder finder, final WalkMatesController target, Object source) {
		View view;
		view = finder.findById(source, R.id.walk_mates_my_profile_pic);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296579" + "' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.myProfilePic = (android.widget.ImageView) view;
		view = finder.findById(source, R.id.walk_mates_walk_text_dynamic);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296581" + "' for field 'walkTitle' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.walkTitle = (android.widget.TextView) view;
		view = finder.findById(source, R.id.walk_mates_walk_image);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296576" + "' for field 'routeImage' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.routeImage = (android.widget.ImageView) view;
		view = finder.findById(source, R.id.walk_mates_progress);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296584" + "' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.progressBar = (android.widget.ProgressBar) view;
		view = finder.findById(source, R.id.more_friends_button);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296587" + "' for field 'moreFriendsButton' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.moreFriendsButton = (android.widget.Button) view;
		view = finder.findById(source, R.id.walk_mates_distance);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296583" + "' for field 'progressText' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.progressText = (android.widget.TextView) view;
		view = finder.findById(source, R.id.walk_mates_medal);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296585" + "' for field 'medalImage' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.medalImage = (android.widget.ImageView) view;
		view = finder.findById(source, R.id.walk_mates_title_background);
		if (view == null) {
			throw new IllegalStateException(
					"Required view with id '" + "2131296577" + "' for field 'pictureBackground' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.pictureBackground = (android.widget.RelativeLayout) view;
	}

	/**
	 * The controller's bus handlers dereference these fields, so it should be unregistered before
	 * reset. Otherwise a later event would throw NullPointerException.
	 */
	public static void reset(WalkMatesController target) {
		target.myProfilePic = null;
		target.walkTitle = null;
		target.routeImage = null;
		target.progressBar = null;
		target.moreFriendsButton = null;
		target.progressText = null;
		target.medalImage = null;
		target.pictureBackground = null;
	}
}
