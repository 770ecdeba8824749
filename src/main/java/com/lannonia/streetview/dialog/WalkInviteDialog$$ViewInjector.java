/*
 * Binds the views of the walk-invite layout into a WalkInviteDialog and wires its answer buttons.
 * inject looks up each id through the finder, checks required views, and casts each into the
 * matching target field. The accept and reject ids get only click listeners, which call
 * onAcceptClicked and onRejectClicked. reset nulls the five view fields and leaves the listeners
 * in place. inject has to run before the dialog reads any of these fields.
 */
package com.lannonia.streetview.dialog;

import android.view.View;

import com.lannonia.streetview.R;

public class WalkInviteDialog$$ViewInjector {
  public static void inject(final butterknife.ButterKnife.Finder finder, final com.lannonia.streetview.dialog.WalkInviteDialog target, Object source) {
    View view;
    // The route image is optional: it is assigned without a null check, so the field is null when
    // the layout lacks the view.
    view = finder.findById(source, R.id.walk_dialog_route);
    target.routeImage = (android.widget.ImageView)view;
    view = finder.findById(source, R.id.walk_dialog_profile_pic);
    // Each required lookup throws IllegalStateException when its id is absent, so later fields and
    // listeners are never set.
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_profile_pic
        + "' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.profilePicView = (android.widget.ImageView)view;
    view = finder.findById(source, R.id.walk_dialog_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_name
        + "' for field 'name' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.nameText = (android.widget.TextView)view;
    view = finder.findById(source, R.id.walk_dialog_route_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_route_name
        + "' for field 'routeName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.routeNameText = (android.widget.TextView)view;
    view = finder.findById(source, R.id.walk_dialog_description);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_description
        + "' for field 'inviteText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.inviteText = (android.widget.TextView)view;
    // The accept view is stored in no field; its only role here is to forward clicks to
    // onAcceptClicked.
    view = finder.findById(source, R.id.walk_dialog_accept);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_accept
        + "' for method 'onAcceptClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onAcceptClicked();
        }
      });
    // The same local variable is reused for the reject view, so the accept listener must be
    // attached before this lookup.
    view = finder.findById(source, R.id.walk_dialog_reject);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_reject
        + "' for method 'onRejectClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onRejectClicked();
        }
      });
  }

  /**
   * Only fields are cleared; the button listeners keep their reference to the target.
   */
  public static void reset(com.lannonia.streetview.dialog.WalkInviteDialog target) {
    target.routeImage = null;
    target.profilePicView = null;
    target.nameText = null;
    target.routeNameText = null;
    target.inviteText = null;
  }
}
