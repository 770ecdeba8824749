/*
 * A fixed pair of a response code and a log message. Success means exactly code 0, whatever the
 * message says.
 */
package com.lannonia.streetview.iabutil;

/**
 * Outcome of a billing call: a billing response code (0 is success, negative codes come from
 * IabHelper itself) and a message for the log.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The code is appended to the stored message, so toString gives, for example, "IabResult:
        // Purchase cancelled (response: 1)".
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
