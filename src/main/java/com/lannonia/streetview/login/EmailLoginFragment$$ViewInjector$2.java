package com.lannonia.streetview.login;

/**
 * Click listener for "Forgot Password?". It starts recovery for the entered email.
 */
final class EmailLoginFragment$$ViewInjector$2 implements android.view.View.OnClickListener {
  final EmailLoginFragment fragment;
  EmailLoginFragment$$ViewInjector$2(EmailLoginFragment emailLoginFragment) {
    fragment = emailLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.recoverPassword();
  }
}
