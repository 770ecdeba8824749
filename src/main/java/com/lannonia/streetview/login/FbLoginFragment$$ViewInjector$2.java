package com.lannonia.streetview.login;

/**
 * Click listener for the sign-in button. It opens the email form in log-in mode.
 */
final class FbLoginFragment$$ViewInjector$2 implements android.view.View.OnClickListener {
  final FbLoginFragment fragment;
  FbLoginFragment$$ViewInjector$2(FbLoginFragment fbLoginFragment) {
    fragment = fbLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.signInWithEmail();
  }
}
