package com.lannonia.streetview.login;

/**
 * Click listener for the sign-up button. It opens the email form in sign-up mode.
 */
final class FbLoginFragment$$ViewInjector$1 implements android.view.View.OnClickListener {
  final FbLoginFragment fragment;
  FbLoginFragment$$ViewInjector$1(FbLoginFragment fbLoginFragment) {
    fragment = fbLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.signUpWithEmail();
  }
}
