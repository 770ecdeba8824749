/*
 * Sends a request to join an existing walk session. It builds a WalkSessionInvite flagged as a
 * join request and posts it through the same invite endpoint that WalkSessionInviter uses, with a
 * progress dialog shown meanwhile. The reply goes to JoinRequestCallback, which gets this
 * requester.
 */
package com.lannonia.streetview.gae;

import android.app.ProgressDialog;
import android.content.Context;

import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.RetrofitVoidCallback;
import com.lannonia.streetview.retrofit.apis.WalkSessionInvitesAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSessionInvite;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;

public class WalkSessionJoinRequester {

    Context context;
    RetrofitVoidCallback listener;

    ProgressDialog progressDialog;

    public WalkSessionJoinRequester(Context c, RetrofitVoidCallback callback) {
        context = c;
        listener = callback;
    }

    public void requestJoin(VWUser user, Long walkSessionId) {
        progressDialog = ProgressDialog.show(context, "", "Sending join request");

        WalkSessionInvite invite = new WalkSessionInvite();
        // friendId is the user passed in and invite.user is the logged-in user. Unlike in
        // WalkSessionInviter, no route id is set.
        invite.friendId = user.user;
        invite.id = walkSessionId;
        invite.user = LoginHelper.getInstance().getUser().user;
        // This flag is the only field that sets this request apart from the friend invite built by
        // WalkSessionInviter, which never sets it.
        invite.joinRequest = true;

        WalkSessionInvitesAPI api = Util.createApiService(WalkSessionInvitesAPI.class, true);
        api.createWalkSessionInvite(invite, joinCallback);
    }

    private Callback<Void> joinCallback = new JoinRequestCallback(this);

    final void showError(RetrofitError error) {
        HttpError httpError = new HttpError(error);
        httpError.showError(context);
    }
}
