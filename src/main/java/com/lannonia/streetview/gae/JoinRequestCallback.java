/*
 * Completes a WalkSessionJoinRequester request. success forwards to onRequestSent, which confirms
 * with a dialog and calls listener.onSuccess. failure shows the error and calls onFailure. Unlike
 * FriendInviteCallback, no status code is handled specially, so nothing here calls
 * onInviteRejected.
 */
package com.lannonia.streetview.gae;

import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both outcomes dismiss the progress dialog before anything else. The listener may be null.
 */
class JoinRequestCallback implements Callback<Void> {
    final WalkSessionJoinRequester requester;

    JoinRequestCallback(WalkSessionJoinRequester walkSessionJoinRequester) {
        super();
        requester = walkSessionJoinRequester;
    }

    public void onRequestSent(Void result, Response response) {
        requester.progressDialog.dismiss();
        Util.showErrorDialog("Request sent!", requester.context);
        if (requester.listener != null)
            requester.listener.onSuccess();
    }

    public void failure(RetrofitError error) {
        requester.progressDialog.dismiss();
        // The error is shown before the listener learns of the failure.
        requester.showError(error);
        if (requester.listener != null)
            requester.listener.onFailure();
    }

    @Override
    public void success(Void result, Response response) {
        onRequestSent(result, response);
    }
}
