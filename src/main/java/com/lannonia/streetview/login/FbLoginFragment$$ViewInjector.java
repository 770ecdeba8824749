/*
 * Binds the start screen's four views by id from the source into fields on the target fragment,
 * and hooks click listeners onto three of them. reset nulls the fields again. A missing view
 * throws IllegalStateException at once and leaves the fields bound before it set.
 */
package com.lannonia.streetview.login;

import android.view.View;

import butterknife.ButterKnife;

import com.lannonia.streetview.R;

public class FbLoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FbLoginFragment target, Object source) {
    View view;
    // EmailLoginFragment$$ViewInjector looks up the same sign_up_button id. Lookups search only
    // within the given source, so the two layouts do not clash.
    view = finder.findById(source, R.id.sign_up_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296382" + "' for field 'signUpWithEmailButton' and method 'signUpWithEmailPressed' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.signUpWithEmailButton = (android.widget.Button) view;
    view.setOnClickListener(
      new SignUpWithEmailClickListener(target)
    );
    view = finder.findById(source, R.id.fb_login_sign_in_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296388" + "' for field 'signInButton' and method 'alreadyHaveAccountPressed' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.signInButton = (android.widget.Button) view;
    view.setOnClickListener(
      new SignInWithEmailClickListener(target)
    );
    view = finder.findById(source, R.id.fb_login_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296385" + "' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.titleView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.fb_login_skip_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296389" + "' for field 'skipText' and method 'skipLogin' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.skipText = (android.widget.TextView) view;
    view.setOnClickListener(
      new SkipLoginClickListener(target)
    );
  }

  /**
   * Listeners on the views stay set; only the fragment's references to the views are dropped.
   */
  public static void reset(FbLoginFragment target) {
    target.signUpWithEmailButton = null;
    target.signInButton = null;
    target.titleView = null;
    target.skipText = null;
  }
}
