/*
 * Binds the purchase button and its text label from a ShopDetailsFragment layout into the
 * fragment's fields, throwing IllegalStateException as soon as either view is missing; reset later
 * clears both fields.
 */
package com.lannonia.streetview.walklists;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class ShopDetailsFragment$$ViewInjector {
  public static void inject(Finder finder, final ShopDetailsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.shop_details_purchase_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296525' for field 'purchaseButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.purchaseButton = (Button) view;
    view = finder.findById(source, R.id.shop_details_button_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296526' for field 'buttonText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.buttonText = (TextView) view;
  }

  /**
   * Nulls both bound fields, so inject has to run again before either field is read.
   */
  public static void reset(ShopDetailsFragment target) {
    target.purchaseButton = null;
    target.buttonText = null;
  }
}
