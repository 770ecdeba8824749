/*
 * Forwards every click to the fragment's signUpUser without looking at the clicked view. The
 * fragment is fixed at construction.
 */
package com.lannonia.streetview.login;

/**
 * Click listener for the submit button. It validates the form and sends it on.
 */
final class EmailSubmitClickListener implements android.view.View.OnClickListener {
  final EmailLoginFragment fragment;
  EmailSubmitClickListener(EmailLoginFragment emailLoginFragment) {
    fragment = emailLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.signUpUser();
  }
}
