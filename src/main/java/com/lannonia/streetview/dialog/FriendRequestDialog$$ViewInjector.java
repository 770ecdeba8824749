/*
 * Binds the friend-request dialog's layout to a FriendRequestDialog. Each id is looked up through
 * the given finder, and a missing one throws at once. The picture and name views go into the
 * dialog's fields, and the accept and reject buttons get click listeners built around the dialog.
 * reset nulls the two fields again, so the fields are only usable between inject and reset.
 */
package com.lannonia.streetview.dialog;

import android.view.View;
import android.widget.TextView;

import com.lannonia.streetview.R;

public class FriendRequestDialog$$ViewInjector {
    public static void inject(butterknife.ButterKnife.Finder finder, final com.lannonia.streetview.dialog.FriendRequestDialog target, Object source) {
        View view;
        view = finder.findById(source, R.id.friend_dialog_profile_pic);
        // Failing here means a layout without this id breaks when the dialog is created, not later
        // through a null field.
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296401' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if this id belongs to a view that is not an
        // ImageView.
        target.profilePic = (android.widget.ImageView) view;
        view = finder.findById(source, R.id.friend_dialog_name);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296402' for field 'name' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.name = (TextView) view;
        view = finder.findById(source, R.id.friend_dialog_accept);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296406' for method 'onAcceptClicked' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The listener is given the dialog itself, so clicks reach that instance and not a copy of
        // its fields.
        view.setOnClickListener(new com.lannonia.streetview.dialog.FriendRequestDialogAcceptListener(target));
        view = finder.findById(source, R.id.friend_dialog_reject);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296407' for method 'onRejectClicked' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(new com.lannonia.streetview.dialog.FriendRequestDialogRejectListener(target));
    }

    public static void reset(com.lannonia.streetview.dialog.FriendRequestDialog target) {
        // Only the two fields are cleared; the click listeners set in inject stay on the buttons.
        target.profilePic = null;
        target.name = null;
    }
}
