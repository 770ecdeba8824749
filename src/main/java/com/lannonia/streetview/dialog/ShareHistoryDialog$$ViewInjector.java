/*
 * Binds the share-history dialog's layout to a ShareHistoryDialog. Each id is looked up through
 * the finder, and a missing one throws IllegalStateException. The picture, description and message
 * views go into the dialog's fields. The accept button gets a share listener and the reject button
 * a cancel listener, both built around the dialog. reset nulls the three fields but leaves the
 * listeners on the buttons.
 */
package com.lannonia.streetview.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannonia.streetview.R;

public class ShareHistoryDialog$$ViewInjector {
    public static void inject(butterknife.ButterKnife.Finder finder, final com.lannonia.streetview.dialog.ShareHistoryDialog target, Object source) {
        View view;
        view = finder.findById(source, R.id.share_dialog_profile_pic);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296513' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if this id belongs to a view that is not an
        // ImageView.
        target.profilePic = (android.widget.ImageView) view;
        view = finder.findById(source, R.id.share_dialog_description);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296515' for field 'description' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.description = (TextView) view;
        view = finder.findById(source, R.id.share_dialog_edit_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296516' for field 'message' was not found. If this view is optional add '@Optional' annotation.");
        }
        // This must be an EditText, since ShareHistoryDialog reads its text both for logging and
        // for the post.
        target.message = (EditText) view;
        view = finder.findById(source, R.id.share_dialog_accept);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296519' for method 'onAcceptClicked' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The listener class is named for sharing, while the error message above names
        // onAcceptClicked; both refer to this same button.
        view.setOnClickListener(new com.lannonia.streetview.dialog.ShareHistoryDialogShareListener(target));
        view = finder.findById(source, R.id.share_dialog_reject);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296520' for method 'onRejectClicked' was not found. If this view is optional add '@Optional' annotation.");
        }
        // As with accept, the listener's name says cancel while the error message names
        // onRejectClicked.
        view.setOnClickListener(new com.lannonia.streetview.dialog.ShareHistoryDialogCancelListener(target));
    }

    /**
     * Clears all three bound fields; any later read of message before another inject would throw
     * NullPointerException.
     */
    public static void reset(com.lannonia.streetview.dialog.ShareHistoryDialog target) {
        target.profilePic = null;
        target.description = null;
        target.message = null;
    }
}
