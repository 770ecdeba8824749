/*
 * Retrofit interface for /friendrequests: GET lists users for a user and friend id, POST sends a
 * FriendRequest body, and DELETE removes one. Each call is asynchronous and reports through its
 * Callback, with user and friendId sent as query parameters.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.FriendRequest;
import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface FriendRequestsAPI {

    @GET("/friendrequests")
    public void getFriendRequests(@Query("user") Long userId, @Query("friendId") Long friendId, Callback<List<VWUser>> cb);

    @POST("/friendrequests")
    public void sendFriendRequest(@Body FriendRequest friendRequest, Callback<Void> cb);

    @DELETE("/friendrequests")
    public void deleteFriendRequest(@Query("user") Long userId, @Query("friendId") Long friendId, Callback<Void> cb);

}
