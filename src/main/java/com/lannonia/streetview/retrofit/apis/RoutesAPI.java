/*
 * Retrofit interface fetching the route list from /streetviewroutemetadata, with version and debug
 * sent as query parameters.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.include.Route;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RoutesAPI {

    @GET("/streetviewroutemetadata")
    public void getRoutes(@Query("version") int version, @Query("debug") String debug, Callback<List<Route>> cb);

}
