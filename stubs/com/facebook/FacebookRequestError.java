// Stand-in for the Facebook Android SDK 3.x com.facebook.FacebookRequestError, which no registry
// serves: why a Graph request of the stand-in failed.
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        CLIENT,
        BAD_REQUEST,
        SERVER,
        /** The request was made without an open session. */
        AUTHENTICATION,
        /** The session lacks a permission the request needs. */
        PERMISSION
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
