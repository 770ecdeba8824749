/*
 * Passes each tap on its view to skipLogin of the FbLoginFragment it was built with, and keeps no
 * other state.
 */
package com.lannonia.streetview.login;

/**
 * Click listener for the "Skip" text. It runs skipLogin on the fragment.
 */
final class SkipLoginClickListener implements android.view.View.OnClickListener {
  final FbLoginFragment fragment;
  SkipLoginClickListener(FbLoginFragment fbLoginFragment) {
    fragment = fbLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.skipLogin();
  }
}
