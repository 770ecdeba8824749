/*
 * Binds the Button with id current_tab_reset_button from source into
 * DashboardView.currentTabResetButton, and reset clears it again. inject throws
 * IllegalStateException when the view is absent, so the field is set after a successful inject.
 */
package com.lannonia.streetview.view;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class DashboardView$$ViewInjector {
  public static void inject(Finder finder, final DashboardView target, Object source) {
    View view;
    view = finder.findById(source, R.id.current_tab_reset_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296364' for field 'currentTabResetButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.currentTabResetButton = (Button) view;
  }

  /**
   * Nulls the bound field so the target no longer holds the button.
   */
  public static void reset(DashboardView target) {
    target.currentTabResetButton = null;
  }
}
