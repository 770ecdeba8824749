/*
 * Binds the four fields of a ViewHolderDate to views found by id in source through ButterKnife's
 * Finder, and reset clears them again. Lookups run in field order, and the first missing view
 * throws IllegalStateException, leaving the fields bound before it set.
 */
package com.lannonia.streetview.statsfragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class ViewHolderDate$$ViewInjector {
  public static void inject(Finder finder, final ViewHolderDate target, Object source) {
    View view;
    view = finder.findById(source, R.id.history_date);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296426' for field 'date' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast assumes the view under this id is a TextView; any other widget type would throw
    // ClassCastException.
    target.dateText = (TextView) view;
    view = finder.findById(source, R.id.history_date_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296427' for field 'time' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.timeText = (TextView) view;
    view = finder.findById(source, R.id.history_date_miles);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296428' for field 'miles' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.milesText = (TextView) view;
    view = finder.findById(source, R.id.top_margin);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296424' for field 'topMargin' was not found. If this view is optional add '@Optional' annotation.");
    }
    // topMargin stays a plain View, so any widget type fits here.
    target.topMargin = view;
  }

  /**
   * Nulls every bound field so the holder stops referencing the row's views.
   */
  public static void reset(ViewHolderDate target) {
    target.dateText = null;
    target.timeText = null;
    target.milesText = null;
    target.topMargin = null;
  }
}
