/*
 * Binds MapOverlayView's progress bar, four border views, two image buttons and visibility
 * container from source, and routes the buttons' clicks to the overlay's handler methods. inject
 * runs its lookups in a fixed sequence. reset later drops the references, but the listeners that
 * inject attached stay on their views. Because the finder and source are parameters, the same code
 * binds whatever root ButterKnife passes in for the overlay.
 */
package com.lannonia.streetview.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

/**
 * Fills the overlay's fields from source and wires its two buttons. The first missing view throws
 * IllegalStateException, leaving later fields and listeners unset.
 */
public class MapOverlayView$$ViewInjector {
  public static void inject(Finder finder, final MapOverlayView target, Object source) {
    View view;
    // Each step finds the view, checks it for null, then casts and stores it, so a missing id
    // stops the method before any later view is touched.
    view = finder.findById(source, R.id.map_progress_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.map_progress_bar + "' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.border_below_total);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.border_below_total + "' for field 'borderBelowTotal' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The four border fields are typed View, so no cast is made and any widget may carry these
    // ids.
    target.borderBelowTotal = view;
    view = finder.findById(source, R.id.border_below_gps);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.border_below_gps + "' for field 'borderBelowGps' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.borderBelowGps = view;
    view = finder.findById(source, R.id.border_below_treadmill);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.border_below_treadmill + "' for field 'borderBelowTreadmill' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.borderBelowTreadmill = view;
    view = finder.findById(source, R.id.border_below_current);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.border_below_current + "' for field 'borderBelowCurrent' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.borderBelowCurrent = view;
    view = finder.findById(source, R.id.street_view_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.street_view_button + "' for field 'streetViewButton' and method 'onStreetViewButtonClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The field is set before the listener is attached, so if a later lookup throws, this button
    // is already bound and clickable.
    target.streetViewButton = (ImageView) view;
    // The anonymous listener captures the final target parameter and calls
    // onStreetViewButtonClicked on it for every click, whichever view is passed to onClick.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.onStreetViewButtonClicked();
      }
    });
    view = finder.findById(source, R.id.map_my_location_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.map_my_location_button + "' for field 'myLocationButton' and method 'onMyLocationButtonClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.myLocationButton = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.onMyLocationButtonClicked();
      }
    });
    view = finder.findById(source, R.id.visibilityContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.visibilityContainer + "' for field 'visibilityContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast to RelativeLayout means this id must sit on a RelativeLayout, or the cast throws
    // ClassCastException.
    target.visibilityContainer = (RelativeLayout) view;
  }

  /**
   * Drops the view references from the target. The click listeners stay on their views.
   */
  public static void reset(MapOverlayView target) {
    target.progressBar = null;
    target.borderBelowTotal = null;
    target.borderBelowGps = null;
    target.borderBelowTreadmill = null;
    target.borderBelowCurrent = null;
    target.streetViewButton = null;
    target.myLocationButton = null;
    target.visibilityContainer = null;
  }
}
