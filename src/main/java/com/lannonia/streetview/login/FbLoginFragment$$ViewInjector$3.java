package com.lannonia.streetview.login;

/**
 * Click listener for the "Skip" text. It runs skipLogin on the fragment.
 */
final class FbLoginFragment$$ViewInjector$3 implements android.view.View.OnClickListener {
  final FbLoginFragment fragment;
  FbLoginFragment$$ViewInjector$3(FbLoginFragment fbLoginFragment) {
    fragment = fbLoginFragment;
  }
  @Override
  public void onClick(android.view.View view) {
    fragment.skipLogin();
  }
}
