/*
 * The Facebook SDK calls onCompleted once the share request returns; the callback closes the
 * progress dialog it was built with, then reports through the owning dialog's listener, logging
 * successes to Flurry.
 */
package com.lannonia.streetview.dialog;

import android.app.ProgressDialog;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.util.HttpError;

/**
 * Handles the result of the share request.
 */
class ShareHistoryPostCallback implements Request.Callback {
    /**
     * Its listener field is read at completion, so a listener set after the request started still
     * hears the result.
     */
    final com.lannonia.streetview.dialog.ShareHistoryDialog owner;
    final ProgressDialog progressDialog;

    ShareHistoryPostCallback(com.lannonia.streetview.dialog.ShareHistoryDialog target, ProgressDialog progress) {
        owner = target;
        progressDialog = progress;
    }

    @Override
    public void onCompleted(Response response) {
        // Closed first so the progress dialog goes away on both failure and success.
        progressDialog.dismiss();
        FacebookRequestError error = response.getError();
        // A non-null error on the response marks the request as failed.
        if (error != null) {
            new HttpError(error);
            // Each outcome reaches the listener only when one is set: errors through onShareError,
            // success through onShareSuccess.
            if (owner.listener != null) {
                owner.listener.onShareError();
                return;
            }
        } else {
            // Logged even when no listener is set.
            FlurryAgent.logEvent("Share Dialog: Facebook post successful");
            if (owner.listener != null) {
                owner.listener.onShareSuccess();
            }
        }
    }
}
