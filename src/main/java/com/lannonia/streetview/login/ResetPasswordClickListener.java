/*
 * Holds the fragment it was built with and ignores the clicked view, so one instance can serve any
 * view that should trigger the reset.
 */
package com.lannonia.streetview.login;

import android.view.View;

/**
 * Click listener for the reset button. Every click goes straight to resetPassword, with no guard
 * against repeat clicks.
 */
final class ResetPasswordClickListener implements View.OnClickListener
{
    final ResetPasswordFragment fragment;
    
    ResetPasswordClickListener(final ResetPasswordFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        this.fragment.resetPassword();
    }
}
