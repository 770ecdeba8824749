/*
 * Binds the email log-in form's views. inject looks up six views by resource id within the given
 * source through the finder, casts each one into a field on the target fragment, and attaches
 * click listeners to the submit button and the forgot-password text. A missing view throws at
 * once, so the layout must contain all six ids. reset nulls the same six fields so the fragment
 * keeps no references to views once they are torn down.
 */
package com.lannonia.streetview.login;

import android.view.View;

import butterknife.ButterKnife;

import com.lannonia.streetview.R;

public class EmailLoginFragment$$ViewInjector {
  /**
   * Lookups run in a fixed order and stop at the first missing id, so fields bound before that
   * point stay set. Each cast throws ClassCastException if the view found has a different type.
   */
  public static void inject(ButterKnife.Finder finder, final EmailLoginFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.email_login_display_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296381" + "' for field 'displayName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.displayNameInput = (android.widget.EditText) view;
    view = finder.findById(source, R.id.email_login_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296378" + "' for field 'email' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emailInput = (android.widget.EditText) view;
    view = finder.findById(source, R.id.email_login_password);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296379" + "' for field 'password' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.passwordInput = (android.widget.EditText) view;
    view = finder.findById(source, R.id.sign_up_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296382" + "' for field 'signUpButton' and method 'signUpUserWithEmail' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.signUpButton = (android.widget.Button) view;
    // The listener is built around the target fragment and attached to the same view that was just
    // stored in signUpButton.
    view.setOnClickListener(
      new EmailSubmitClickListener(target)
    );
    view = finder.findById(source, R.id.email_login_display_name_label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296380" + "' for field 'displayNameLabel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.displayNameLabel = (android.widget.TextView) view;
    view = finder.findById(source, R.id.email_login_forgot_password_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296383" + "' for field 'forgotPasswordText' and method 'onForgotPasswordClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.forgotPasswordText = (android.widget.TextView) view;
    view.setOnClickListener(
      new ForgotPasswordClickListener(target)
    );
  }

  /**
   * Only the fragment's view fields are cleared; listeners already set on the views stay in place.
   */
  public static void reset(EmailLoginFragment target) {
    target.displayNameInput = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.signUpButton = null;
    target.displayNameLabel = null;
    target.forgotPasswordText = null;
  }
}
