package com.lannonia.streetview.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

/**
 * Assigns the seven fields in a fixed order. The first missing view throws IllegalStateException,
 * leaving earlier fields assigned and later ones untouched.
 */
public class HistoryTotalsView$$ViewInjector {
  public static void inject(Finder finder, final HistoryTotalsView target, Object source) {
    View view;
    view = finder.findById(source, 2131296451);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296451' for field 'totalMilesText' was not found. If this view is optional add '@Optional' annotation.");
    }
    // A view of the wrong type fails these casts with ClassCastException.
    target.distanceText = (TextView) view;
    view = finder.findById(source, 2131296453);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296453' for field 'numCheckpointsText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.checkpointsText = (TextView) view;
    view = finder.findById(source, 2131296452);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296452' for field 'totalTimeText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.timeText = (TextView) view;
    view = finder.findById(source, 2131296390);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296390' for field 'parentLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.parentLayout = (RelativeLayout) view;
    view = finder.findById(source, 2131296448);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296448' for field 'historyTotalsFrame' was not found. If this view is optional add '@Optional' annotation.");
    }
    // historyTotalsFrame is kept as a plain View, so no cast is needed.
    target.historyTotalsFrame = view;
    view = finder.findById(source, 2131296450);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296450' for field 'profilePic' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.profilePic = (ImageView) view;
    view = finder.findById(source, 2131296447);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296447' for field 'titleText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.titleText = (TextView) view;
  }

  /**
   * Nulls all seven references so the target no longer holds its child views.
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
