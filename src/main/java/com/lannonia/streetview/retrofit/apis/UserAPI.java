/*
 * Retrofit interface for user records at /users: POST creates a user, GET with the user parameter
 * fetches one, PUT with the id in the path updates it, and GET with search text finds users.
 * Search is paged, with page and maxResults choosing which slice comes back.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserAPI {
    @POST("/users")
    public void createUser(@Body VWUser newUser, Callback<VWUser> cb);

    @GET("/users")
    public void getUser(@Query("user") Long userId, Callback<VWUser> cb);

    @PUT("/users/{user}")
    public void updateUser(@Path("user") Long userId, @Body VWUser updatedUser, Callback<Void> cb);

    @GET("/users")
    public void searchUsers(@Query("userSearchText") String userSearchText, @Query("page") int page, @Query("maxResults") int maxResults, Callback<List<VWUser>> cb);
}
