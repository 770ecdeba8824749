/*
 * Binds the views of the walk-finished layout into a WalkFinishedDialog and clears them again.
 * inject looks up each id through the given finder, casts the view into the matching target field
 * and, for the reject id, attaches a click listener that calls dismissDialog. reset nulls the four
 * view fields, but the reject listener stays on its view.
 */
package com.lannonia.streetview.dialog;

import android.view.View;

import com.lannonia.streetview.R;

public class WalkFinishedDialog$$ViewInjector {
  public static void inject(final butterknife.ButterKnife.Finder finder, final com.lannonia.streetview.dialog.WalkFinishedDialog target, Object source) {
    View view;
    // A required view that is missing throws IllegalStateException, so any fields after it are
    // never assigned.
    view = finder.findById(source, R.id.walk_finished_description);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_finished_description
        + "' for field 'description' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.descriptionView = (android.widget.TextView)view;
    view = finder.findById(source, R.id.walk_finished_details);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_finished_details
        + "' for field 'details' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.detailsView = (android.widget.TextView)view;
    // No null check here: when the layout has no route view, routeImage stays null, and the dialog
    // tests for that before loading a picture.
    view = finder.findById(source, R.id.walk_finished_route);
    target.routeImage = (android.widget.ImageView)view;
    view = finder.findById(source, R.id.walk_finished_share_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_finished_share_button
        + "' for field 'shareButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareButton = (android.widget.Button)view;
    // The reject view only gets a listener and no field, which is why reset has nothing to clear
    // for it.
    view = finder.findById(source, R.id.walk_dialog_reject);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + R.id.walk_dialog_reject
        + "' for method 'dismissDialog' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.dismissDialog();
        }
      });
  }

  public static void reset(com.lannonia.streetview.dialog.WalkFinishedDialog target) {
    target.descriptionView = null;
    target.detailsView = null;
    target.routeImage = null;
    target.shareButton = null;
  }
}
