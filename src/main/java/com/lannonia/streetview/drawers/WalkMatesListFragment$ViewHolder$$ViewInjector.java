/*
 * Binds each view field of a walk mate row holder to the child of an inflated row that carries the
 * matching id, and clears those fields again. inject looks up every id through the ButterKnife
 * finder and throws IllegalStateException at the first id it cannot find, so a row layout missing
 * any one of them fails as a whole, and fields bound before that point keep their views. reset
 * sets all twelve fields back to null.
 */
package com.lannonia.streetview.drawers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

/**
 * Holds only static helpers. ButterKnife.inject in the ViewHolder constructor reaches them through
 * this class's name.
 */
public class WalkMatesListFragment$ViewHolder$$ViewInjector {
  /**
   * source is the row view that the finder searches. Each lookup is checked for null and then cast
   * to the field's type, so a view of another type under a right id throws ClassCastException.
   */
  public static void inject(Finder finder, final WalkMatesListFragment.ViewHolder target, Object source) {
    View view;
    // The ids must match views inside the walk mate row layout that createUserView
    // inflates.
    view = finder.findById(source, R.id.walk_mates_item_profile_pic);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296592' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.profilePic = (ImageView) view;
    view = finder.findById(source, R.id.walk_mates_item_display_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296593' for field 'displayName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.displayName = (TextView) view;
    view = finder.findById(source, R.id.walk_mates_item_user_status_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296594' for field 'userStatusText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.userStatusText = (TextView) view;
    view = finder.findById(source, R.id.walk_mates_item_active_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296596' for field 'activeText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.activeText = (TextView) view;
    view = finder.findById(source, R.id.walk_mates_item_progress_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296597' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.walk_mates_item_progress_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296598' for field 'progressText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressText = (TextView) view;
    view = finder.findById(source, R.id.walk_mates_item_invite_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296599' for field 'inviteButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.inviteButton = (Button) view;
    view = finder.findById(source, R.id.walk_mates_item_in_group_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296595' for field 'inGroupIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.inGroupIcon = (ImageView) view;
    // The two dividers are bound as plain View because the list only switches their visibility.
    view = finder.findById(source, R.id.walk_mates_item_in_walk_divider);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296588' for field 'inWalkDivider' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.inWalkDivider = view;
    view = finder.findById(source, R.id.walk_mates_item_not_in_walk_divider);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296589' for field 'notInWalkDivider' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.notInWalkDivider = view;
    view = finder.findById(source, R.id.walk_mates_item_active_circle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296591' for field 'activeCircle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.activeCircle = (ImageView) view;
    // This id uses the walk_mate_ prefix rather than walk_mates_item_, so the row layout must keep
    // it under exactly that name.
    view = finder.findById(source, R.id.walk_mate_cant_walk_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296414' for field 'cantWalkIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cantWalkIcon = (ImageView) view;
  }

  /**
   * Nulls the same twelve fields that inject sets, so afterwards the holder refers to no view. Any
   * update to a row whose holder was reset would hit null fields.
   */
  public static void reset(WalkMatesListFragment.ViewHolder target) {
    target.profilePic = null;
    target.displayName = null;
    target.userStatusText = null;
    target.activeText = null;
    target.progressBar = null;
    target.progressText = null;
    target.inviteButton = null;
    target.inGroupIcon = null;
    target.inWalkDivider = null;
    target.notInWalkDivider = null;
    target.activeCircle = null;
    target.cantWalkIcon = null;
  }
}
