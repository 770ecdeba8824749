/*
 * Final step of WalkSessionInviter's chain. Retrofit calls success, which forwards to onInvited,
 * or failure. Both report to inviter.listener only when it is set.
 */
package com.lannonia.streetview.gae;

import com.lannonia.include.Constants;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the friend invite. Every path dismisses the progress dialog first.
 */
class FriendInviteCallback implements Callback<Void> {
    final WalkSessionInviter inviter;

    FriendInviteCallback(WalkSessionInviter walkSessionInviter) {
        super();
        inviter = walkSessionInviter;
    }

    public void onInvited(Void result, Response response) {
        inviter.progressDialog.dismiss();
        // A success message, shown through the error-dialog helper.
        Util.showErrorDialog("Friend invited!", inviter.context);
        if (inviter.listener != null)
            inviter.listener.onSuccess();
    }

    public void failure(RetrofitError error) {
        inviter.progressDialog.dismiss();
        // Status 455 is handled as a rejected invite. It calls onInviteRejected instead of
        // onFailure and shows no error dialog. getResponse is null-checked because errors can
        // arrive without a response.
        if (error.getResponse() != null && error.getResponse().getStatus() == Constants.FRIEND_NOT_INVITABLE_STATUS_CODE) {
            if (inviter.listener != null)
                inviter.listener.onInviteRejected();
        } else {
            inviter.showError(error);
            // The error dialog is shown first, and then WalkSessionInviter's own error handling
            // runs.
            WalkSessionInviter.callOnInviteError(inviter, error);
        }
    }

    @Override
    public void success(Void result, Response response) {
        onInvited(result, response);
    }
}
