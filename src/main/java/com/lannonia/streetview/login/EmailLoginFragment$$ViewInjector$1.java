package com.lannonia.streetview.login;

/**
 * Click listener for the submit button. It validates the form and sends it on.
 */
final class EmailLoginFragment$$ViewInjector$1 implements android.view.View.OnClickListener {
  final EmailLoginFragment fragment;
  EmailLoginFragment$$ViewInjector$1(EmailLoginFragment emailLoginFragment) {
    fragment = emailLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.signUpUser();
  }
}
