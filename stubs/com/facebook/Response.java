// Stand-in for the Facebook Android SDK 3.x com.facebook.Response, which no registry serves: the
// answer to one Graph request of the stand-in, either a result or an error.
package com.facebook;

public class Response {

    /** The user, user list or new object id asked for; null on error. */
    final Object result;
    private final FacebookRequestError error;

    Response(Object result, FacebookRequestError error) {
        this.result = result;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
