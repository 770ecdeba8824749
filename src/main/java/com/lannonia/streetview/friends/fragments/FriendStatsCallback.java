/*
 * Retrofit callback that adds a list of per-walk stats onto the invite fragment's totals, then
 * rebuilds the list so the header shows them. Each record adds its time span, its distance span
 * and its checkpoint count, and finished records are counted once per route.
 */
package com.lannonia.streetview.friends.fragments;

import android.util.Log;

import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.util.HttpError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class FriendStatsCallback implements Callback<List<UserStat>> {
    final InviteFriendFragment fragment;

    FriendStatsCallback(InviteFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(List<UserStat> stats, Response response) {
        handleStats(stats, response);
    }

    /**
     * loadingStats is cleared before the rebuild so the header shows the totals.
     */
    public void handleStats(List<UserStat> result, Response response) {
        Log.i(getClass().getName(), "getUserStats success!");
        fragment.loadingStats = false;
        accumulateStats(result);
        fragment.buildList();
    }

    /**
     * Adds onto the fragment's totals, which start at zero. For example, times 40→100 and 250→300
     * add 110. Two finished stats on one route give completedWalks 1.
     */
    private void accumulateStats(List<UserStat> result) {
        // keyed by route so each completed route counts once
        Map completedRoutesMap = new HashMap();

        // An empty list adds nothing and sets completedWalks to 0.
        for (UserStat u : result) {
            fragment.totalUserTime += (u.user_end_time - u.user_start_time);
            fragment.distance += (u.end_delta - u.start_delta);
            // num_checkpoints and num_panoramio are summed into one figure.
            fragment.checkpoints += (u.num_checkpoints + u.num_panoramio);

            // Only a value of exactly 1 counts as finished.
            if (u.finished_walk == 1) {
                completedRoutesMap.put(u.route_id, u.finished_walk);
            }
        }

        // Unlike the other totals, this one is assigned rather than added.
        fragment.completedWalks = completedRoutesMap.size();
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure loadingStats is not cleared and the list is not rebuilt, so the header stays
        // as it was.
        new HttpError(error);
    }
}
