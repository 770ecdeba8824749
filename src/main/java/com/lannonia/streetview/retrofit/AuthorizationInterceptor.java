/*
 * Adds an Authorization header to each Retrofit request it intercepts, using the token held in
 * MyApplication.
 */
package com.lannonia.streetview.retrofit;

import com.lannonia.streetview.application.MyApplication;

import retrofit.RequestInterceptor;

public class AuthorizationInterceptor implements RequestInterceptor{
    @Override
    public void intercept(RequestFacade request) {
        // The token is read on every request, so a changed value applies to the next call.
        request.addHeader("Authorization", MyApplication.authToken);
    }
}
