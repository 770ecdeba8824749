/*
 * Passes every click to FbLoginFragment's signInWithEmail, ignoring the clicked view; the fragment
 * is fixed at construction.
 */
package com.lannonia.streetview.login;

/**
 * Click listener for the sign-in button. It opens the email form in log-in mode.
 */
final class SignInWithEmailClickListener implements android.view.View.OnClickListener {
  final FbLoginFragment fragment;
  SignInWithEmailClickListener(FbLoginFragment fbLoginFragment) {
    fragment = fbLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.signInWithEmail();
  }
}
