/*
 * Retrofit callback that stores the fetched user on the invite fragment and rebuilds the
 * fragment's list.
 */
package com.lannonia.streetview.friends.fragments;

import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Replaces the empty default user with the server copy. bindRouteState reads its routes, so the
 * current user's state is reflected only after this.
 */
class CurrentUserCallback implements Callback<VWUser> {
    final InviteFriendFragment fragment;

    CurrentUserCallback(InviteFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(VWUser user, Response response) {
        handleUser(user, response);
    }

    /**
     * The list is rebuilt on every answer so the route buttons reflect the new routes, buddy
     * counts and sessions.
     */
    public void handleUser(VWUser result, Response response) {
        fragment.currentUser = result;
        fragment.buildList();
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure currentUser keeps its previous value and the list is not rebuilt.
        new HttpError(error);
    }
}
