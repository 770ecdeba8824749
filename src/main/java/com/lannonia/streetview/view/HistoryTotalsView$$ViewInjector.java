/*
 * Binds seven child views found in source onto fields of a HistoryTotalsView, casting each to its
 * field type, and reset nulls the same seven fields. Lookups run in a fixed order. The first
 * missing id throws IllegalStateException, leaving the fields bound before it assigned and the
 * later ones untouched. A view whose class does not match its field's type fails the cast with
 * ClassCastException.
 */
package com.lannonia.streetview.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class HistoryTotalsView$$ViewInjector {
  public static void inject(Finder finder, final HistoryTotalsView target, Object source) {
    View view;
    view = finder.findById(source, R.id.totalMilesValue);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296451' for field 'distanceText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.distanceText = (TextView) view;
    view = finder.findById(source, R.id.numCheckpointsValue);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296453' for field 'checkpointsText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.checkpointsText = (TextView) view;
    view = finder.findById(source, R.id.totalTimeValue);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296452' for field 'timeText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.timeText = (TextView) view;
    view = finder.findById(source, R.id.history_parent_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296390' for field 'parentLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.parentLayout = (RelativeLayout) view;
    view = finder.findById(source, R.id.history_totals_frame);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296448' for field 'historyTotalsFrame' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Stored without a cast because the field's type is plain View, so any view class is accepted
    // for this id.
    target.historyTotalsFrame = view;
    view = finder.findById(source, R.id.history_profile_pic);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296450' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.profilePic = (ImageView) view;
    view = finder.findById(source, R.id.history_totals_title_frame);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296447' for field 'titleText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.titleText = (TextView) view;
  }

  /**
   * Releases every view reference set by inject, so the target stops holding them.
   */
  public static void reset(HistoryTotalsView target) {
    target.distanceText = null;
    target.checkpointsText = null;
    target.timeText = null;
    target.parentLayout = null;
    target.historyTotalsFrame = null;
    target.profilePic = null;
    target.titleText = null;
  }
}
