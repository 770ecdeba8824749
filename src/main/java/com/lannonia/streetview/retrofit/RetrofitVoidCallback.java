/*
 * Callback for calls that return no data: one method reports success, the other failure.
 */
package com.lannonia.streetview.retrofit;

public interface RetrofitVoidCallback {
    public void onSuccess();
    public void onFailure();
}
