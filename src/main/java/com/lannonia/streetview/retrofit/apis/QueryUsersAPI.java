/*
 * Retrofit interface that POSTs a list of contacts to /queryusers and receives the matching users.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.friends.filters.Contact;
import com.lannonia.streetview.retrofit.dto.VWUser;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface QueryUsersAPI {

    @POST("/queryusers")
    public void queryUsers(@Body List<Contact> contacts, Callback<List<VWUser>> cb);

}
