/*
 * Retrofit interface that POSTs a ResetPassword body to /resetpassword, with no response data.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.ResetPassword;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ResetPasswordAPI {
    @POST("/resetpassword")
    public void resetPassword(@Body ResetPassword resetPassword, Callback<Void> cb);
}
