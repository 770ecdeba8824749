/*
 * Retrofit interface for /friendships: GET lists a user's friends as VWUser objects, and POST
 * creates a friendship from the body and returns a Friendship.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.Friendship;
import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface FriendshipsAPI {

    @GET("/friendships")
    public void getFriendships(@Query("user") Long userId, Callback<List<VWUser>> cb);

    @POST("/friendships")
    public void createFriendship(@Body Friendship friendship, Callback<Friendship> cb);

}
