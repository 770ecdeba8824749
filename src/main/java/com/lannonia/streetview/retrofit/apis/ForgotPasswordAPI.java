/*
 * Retrofit interface that POSTs an email string as the body to /forgotpassword, with no response
 * data.
 */
package com.lannonia.streetview.retrofit.apis;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ForgotPasswordAPI {
    @POST("/forgotpassword")
    public void requestPasswordReset(@Body String email, Callback<Void> cb);
}
