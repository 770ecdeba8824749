/*
 * Binds the four views of a stats history row to a ViewHolderEntry, and clears them again. inject
 * finds each id through the ButterKnife Finder, checks it, casts it to the field's widget type and
 * stores it on the target. reset undoes that. ViewHolderEntry's constructor reaches inject through
 * ButterKnife.inject.
 */
package com.lannonia.streetview.statsfragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

/**
 * ButterKnife finds this class by the target's class name plus the $$ViewInjector suffix, so both
 * names must keep that pairing.
 */
public class ViewHolderEntry$$ViewInjector {
  /**
   * Looks up each required view in order and throws IllegalStateException at the first one
   * missing, so the layout must contain all four ids. Fields filled before that failure stay set.
   */
  public static void inject(Finder finder, final ViewHolderEntry target, Object source) {
    // One local is reused for every lookup, and each step finds, checks, casts and stores in that
    // order.
    View view;
    view = finder.findById(source, R.id.history_entry_route_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296443' for field 'routeImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    // If the layout uses a different widget for this id, the cast throws ClassCastException.
    target.routeImage = (ImageView) view;
    view = finder.findById(source, R.id.history_entry_route_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296444' for field 'routeTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.routeTitle = (TextView) view;
    view = finder.findById(source, R.id.history_entry_progress);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296445' for field 'progressText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressText = (TextView) view;
    view = finder.findById(source, R.id.histroy_entry_medal);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296446' for field 'medal' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.medal = (ImageView) view;
  }

  /**
   * Nulls every field so the holder keeps no reference to the views.
   */
  public static void reset(ViewHolderEntry target) {
    target.routeImage = null;
    target.routeTitle = null;
    target.progressText = null;
    target.medal = null;
  }
}
