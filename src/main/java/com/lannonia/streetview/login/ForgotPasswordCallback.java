/*
 * Reports the outcome of the password recovery request through the fragment's showMessage, after
 * the shared dialog step. The message depends only on success, or on the HTTP error class on
 * failure.
 */
package com.lannonia.streetview.login;

import com.lannonia.streetview.util.HttpError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the password reset result. Both paths dismiss the dialog from recoverPassword, so that
 * dialog must exist before the request is sent. Once the fragment has no activity (the screen was
 * destroyed, e.g. rotated), the dialog's window went with it and is not dismissed again.
 */
class ForgotPasswordCallback implements Callback<Void> {
  final EmailLoginFragment fragment;
  ForgotPasswordCallback(EmailLoginFragment emailLoginFragment) {
    fragment = emailLoginFragment;
  }
  @Override
  public void failure(RetrofitError error) {
    if (fragment.getActivity() != null) {
      fragment.progressDialog.dismiss();
    }
    // HttpError classifies the RetrofitError, so the server's message is shown only for client
    // errors.
    HttpError httpError = new HttpError(error);
    // Client errors show the server's message, and anything else gets a generic text.
    if (httpError.isClientError()) {
      fragment.showMessage(httpError.getMessage());
    } else {
      fragment.showMessage("Unknown server error. Please try again later");
    }
  }

  @Override
  public void success(Void t, Response response) {
    if (fragment.getActivity() != null) {
      fragment.progressDialog.dismiss();
    }
    // The message is passed to showMessage even when the fragment has no activity; only the
    // dismiss is guarded.
    fragment.showMessage("A temporary password has been sent to your email account.");
  }
}
