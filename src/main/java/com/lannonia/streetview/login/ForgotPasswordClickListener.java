/*
 * Sends every click to the fragment's recoverPassword, ignoring which view was clicked; the
 * fragment is fixed at construction.
 */
package com.lannonia.streetview.login;

/**
 * Click listener for "Forgot Password?". It starts recovery for the entered email.
 */
final class ForgotPasswordClickListener implements android.view.View.OnClickListener {
  final EmailLoginFragment fragment;
  ForgotPasswordClickListener(EmailLoginFragment emailLoginFragment) {
    fragment = emailLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.recoverPassword();
  }
}
