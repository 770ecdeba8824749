/*
 * Binds the password and verify-password fields of a ResetPasswordFragment from a layout source
 * and attaches a ResetPasswordClickListener to the reset button; reset clears both field
 * references again.
 */
package com.lannonia.streetview.login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class ResetPasswordFragment$$ViewInjector {
    
    public static void inject(final Finder finder, final ResetPasswordFragment resetPasswordFragment, final Object source) {
        View view = finder.findById(source, R.id.password);
        if (view == null) {
            // A missing required view throws at once instead of leaving the field null, so later
            // reads of the field can assume it is set.
            throw new IllegalStateException("Required view with id '2131296505' for field 'password' was not found. If this view is optional add '@Optional' annotation.");
        }
        resetPasswordFragment.password = (EditText)view;
        view = finder.findById(source, R.id.password_verify);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296506' for field 'verifyPassword' was not found. If this view is optional add '@Optional' annotation.");
        }
        resetPasswordFragment.verifyPassword = (EditText)view;
        view = finder.findById(source, R.id.reset_password_button);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296507' for method 'signUpUserWithEmail' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The button is not stored on the fragment; only the listener keeps a reference to the
        // fragment.
        view.setOnClickListener(new ResetPasswordClickListener(resetPasswordFragment));
    }
    
    /**
     * Only the two EditText references are cleared; the listener already set on the button stays
     * attached.
     */
    public static void reset(final ResetPasswordFragment resetPasswordFragment) {
        resetPasswordFragment.password = null;
        resetPasswordFragment.verifyPassword = null;
    }
}
