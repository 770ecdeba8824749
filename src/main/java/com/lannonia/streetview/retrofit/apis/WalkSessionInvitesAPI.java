/*
 * Retrofit interface for /walksessioninvites. GET takes friendId and route_id and returns
 * WalkSession objects rather than invites, POST sends a WalkSessionInvite, and DELETE names the
 * session by id along with user and friendId. Each call reports through its Callback.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.retrofit.dto.WalkSessionInvite;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface WalkSessionInvitesAPI {

    @GET("/walksessioninvites")
    public void getWalkSessionInvites(@Query("friendId") Long friendId, @Query("route_id") String routeId, Callback<List<WalkSession>> cb);

    @POST("/walksessioninvites")
    public void createWalkSessionInvite(@Body WalkSessionInvite invite, Callback<Void> cb);

    @DELETE("/walksessioninvites")
    public void deleteWalkSessionInvite(@Query("user") Long userId, @Query("id") Long sessionId, @Query("friendId") Long friendId, Callback<Void> cb);

}
