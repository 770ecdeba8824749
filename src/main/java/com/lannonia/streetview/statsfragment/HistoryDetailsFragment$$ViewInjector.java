/*
 * Binds each view field of the history details fragment to the view found by its layout id in a
 * given source, and clears those fields again. inject looks up every id through the ButterKnife
 * Finder, casts the result and stores it in the fragment's package-visible field. On the first
 * required view it cannot find, it throws IllegalStateException; fields set before that point keep
 * their values and the remaining lookups never run. reset sets every field that inject binds back
 * to null, so the fragment holds no references to views it no longer shows.
 */
package com.lannonia.streetview.statsfragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

public class HistoryDetailsFragment$$ViewInjector {
  /**
   * The source is whatever the finder searches; HistoryDetailsFragment passes the root view it has
   * just inflated.
   */
  public static void inject(Finder finder, HistoryDetailsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.history_details_date);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296430' for field 'dateText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dateText = (TextView) view;
    // This is the only lookup without a null check, so a layout that lacks this id leaves
    // routeImage null instead of failing, and the fragment tests for that before loading the
    // image.
    view = finder.findById(source, R.id.history_details_route_image);
    {
    	target.routeImage = (ImageView) view;
    }
    view = finder.findById(source, R.id.history_details_distance);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296433' for field 'distanceText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.distanceText = (TextView) view;
    view = finder.findById(source, R.id.history_details_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296434' for field 'timeText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.timeText = (TextView) view;
    view = finder.findById(source, R.id.history_details_checkpoints);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296435' for field 'checkpointsText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.checkpointsText = (TextView) view;
    view = finder.findById(source, R.id.history_details_facebook_share_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296440' for field 'facebookShareButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast follows the field's declared type, so a view of another class under this id fails
    // with ClassCastException rather than IllegalStateException.
    target.facebookShareButton = (Button) view;
    view = finder.findById(source, R.id.history_details_facebook_logo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296441' for field 'facebookLogo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.facebookLogo = (ImageView) view;
    view = finder.findById(source, R.id.history_details_map);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296437' for field 'mapFrame' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mapFrame = (FrameLayout) view;
    // bottomFrame and bottomLine are typed as plain View, so any kind of view under these ids is
    // accepted without a cast.
    view = finder.findById(source, R.id.history_details_white_frame2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296439' for field 'bottomFrame' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.bottomFrame = view;
    view = finder.findById(source, R.id.history_details_separator2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296438' for field 'bottomLine' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.bottomLine = view;
  }

  /**
   * Nulls all ten fields that inject may set, including the optional routeImage.
   */
  public static void reset(HistoryDetailsFragment target) {
    target.dateText = null;
    target.routeImage = null;
    target.distanceText = null;
    target.timeText = null;
    target.checkpointsText = null;
    target.facebookShareButton = null;
    target.facebookLogo = null;
    target.mapFrame = null;
    target.bottomFrame = null;
    target.bottomLine = null;
  }
}
