/*
 * Retrofit callback for the friend's pending sessions. On success it stores the list on
 * InviteFriendFragment and rebuilds the list there. On failure it only builds an HttpError, so
 * pendingSessions keeps its earlier value and nothing is rebuilt.
 */
package com.lannonia.streetview.friends.fragments;

import android.util.Log;

import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.util.HttpError;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the friend's pending walk sessions so rows can show "Request Pending", then rebuilds the
 * list.
 */
class PendingSessionsCallback implements Callback<List<WalkSession>> {
    final InviteFriendFragment fragment;

    PendingSessionsCallback(InviteFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(List<WalkSession> sessions, Response response) {
        handleSessions(sessions, response);
    }

    public void handleSessions(List<WalkSession> result, Response response) {
        // result must be non-null: its size is read here before the list is stored.
        Log.i(getClass().getName(), "Received " + result.size() + " pending walk sessions!");
        fragment.pendingSessions = result;
        // Runs after the field is set, so the rebuilt rows see the new pending sessions.
        fragment.buildList();
    }

    @Override
    public void failure(RetrofitError error) {
        new HttpError(error);
    }
}
