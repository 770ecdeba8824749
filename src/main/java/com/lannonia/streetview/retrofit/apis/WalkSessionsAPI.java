/*
 * Retrofit interface for /walksessions: POST builds a session from a WalkSessionInvite body and
 * returns the resulting WalkSession, and DELETE removes one by user and id.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.retrofit.dto.WalkSessionInvite;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Query;

public interface WalkSessionsAPI {

    @POST("/walksessions")
    public void createWalkSession(@Body WalkSessionInvite session, Callback<WalkSession> cb);

    @DELETE("/walksessions")
    public void deleteWalkSession(@Query("user") Long userId, @Query("id") Long sessionId, Callback<Void> cb);

}
