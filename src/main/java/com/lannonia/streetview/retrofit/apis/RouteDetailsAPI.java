/*
 * Retrofit interface fetching one route's full data, with the route id sent as the _id query
 * parameter.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.gae.RouteDetails;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RouteDetailsAPI {

    @GET("/streetviewfullroutedata")
    public void getRouteDetails(@Query("_id") Long routeId, Callback<RouteDetails> cb);

}
