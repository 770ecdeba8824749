/*
 * Turns failures from Facebook SDK requests and Retrofit calls into one shape: a message, a
 * network flag and an HTTP-style status code. Each constructor sets defaults and hands off to a
 * handler that fills the fields, then logs through Util before returning. The status code stays 0
 * when no response or category supplies one, so both range checks are then false.
 */
package com.lannonia.streetview.util;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.FacebookRequestError.Category;

import retrofit.RetrofitError;

public class HttpError {

    String message;
    boolean networkError;
    int statusCode;

    public HttpError(FacebookRequestError error) {
        this.message = new String();
        this.networkError = false;
        handleFacebookError(error);
    }

    public HttpError(RetrofitError error) {
        this.message = new String();
        this.networkError = false;
        handleRetrofitError(error);
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public boolean isServerError() {
        return statusCode >= 500 && statusCode <= 599;
    }

    public boolean isClientError() {
        return statusCode >= 400 && statusCode <= 499;
    }

    public String getMessage() {
        return message;
    }

    private void handleRetrofitError(RetrofitError error) {

        this.networkError = error.isNetworkError();

        if (error.getResponse() != null) {

            // Status and the "cause" header are read only when the server answered; a connection
            // failure keeps status 0 and an empty message.
            this.statusCode = error.getResponse().getStatus();
            this.message = Util.getHeaderValue(error.getResponse(), "cause");
            if (this.message == null) {
                this.message = "Unknown server error, please try again later";
            }
        }

        logError();
    }

    private void handleFacebookError(FacebookRequestError error) {

        this.message = error.getErrorMessage();

        Category category = error.getCategory();
        this.statusCode = 0;
        this.networkError = false;

        // Facebook categories map onto the HTTP fields: CLIENT sets the network flag, BAD_REQUEST
        // becomes 400 and SERVER 500, and any other category leaves status 0.
        if (category == Category.CLIENT) {
            this.networkError = true;
        } else if (category == Category.BAD_REQUEST) {
            this.statusCode = 400;
        } else if (category == Category.SERVER) {
            this.statusCode = 500;
        }

        logError();

    }

    protected void logError() {

        if (this.networkError) {
            Util.logError("No network error: " + this.message);
        } else if (this.statusCode == 500) {
            Util.logError("Server error: " + this.message);
        } else if (this.statusCode == 400) {
            Util.logError("Bad request:  " + this.message);
        } else {
            Util.logError("Unknown error: " + this.message + " Status code: " + this.statusCode);
        }

    }


    public void showError(Context ctx) {

        String errorMsg;

        // The 4xx check runs first, so a client error shows the generic text even when the network
        // flag is set; only unclassified errors show the stored message.
        if (this.isClientError()) {
            errorMsg = "Problem sending request. The developer has been notified.";
        } else if (this.isNetworkError()) {
            errorMsg = "No internet, please try again later";
        } else {
            errorMsg = this.getMessage();
        }

        Util.showErrorDialog(errorMsg, ctx);
    }

}
