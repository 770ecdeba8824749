/*
 * Retrofit interface that POSTs a DeviceID body to /registerandroiddevice; its callback gets no
 * data.
 */
package com.lannonia.streetview.retrofit.apis;

import com.lannonia.streetview.retrofit.dto.DeviceID;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface RegisterAndroidDeviceAPI {

    @POST("/registerandroiddevice")
    public void registerDevice(@Body DeviceID deviceId, Callback<Void> cb);

}
