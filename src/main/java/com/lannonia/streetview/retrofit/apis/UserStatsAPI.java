/*
 * Retrofit interface fetching a list of UserStat records from /userstats, with user, friendId and
 * lastDownloadTime all sent as query parameters.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.UserStat;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface UserStatsAPI {

    @GET("/userstats")
    public void getUserStats(@Query("user") Long userId, @Query("friendId") Long friendId, @Query("lastDownloadTime") long lastDownloadTime, Callback<List<UserStat>> cb);

}
