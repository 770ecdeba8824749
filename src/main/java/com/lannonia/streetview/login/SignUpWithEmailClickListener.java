/*
 * Passes each tap on the view it is set on straight to signUpWithEmail of the FbLoginFragment it
 * was built with, and keeps no other state.
 */
package com.lannonia.streetview.login;

/**
 * Click listener for the sign-up button. It opens the email form in sign-up mode.
 */
final class SignUpWithEmailClickListener implements android.view.View.OnClickListener {
  final FbLoginFragment fragment;
  SignUpWithEmailClickListener(FbLoginFragment fbLoginFragment) {
    fragment = fbLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.signUpWithEmail();
  }
}
