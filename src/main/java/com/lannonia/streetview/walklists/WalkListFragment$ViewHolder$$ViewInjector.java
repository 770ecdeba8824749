/*
 * Binds the eight views of a walk list row to WalkListFragment.ViewHolder through one shared
 * helper, required, which the no-internet injector also calls. inject assigns the fields in order,
 * so a missing id throws before any later field is set. reset nulls all eight.
 */
package com.lannonia.streetview.walklists;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

/**
 * Binds the @InjectView fields of WalkListFragment.ViewHolder from a walk_list_item row. Every
 * view is required.
 */
public class WalkListFragment$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final WalkListFragment.ViewHolder target, Object source) {
    target.medal = (ImageView) required(finder, source, R.id.walk_medal, "medal");
    target.streetViewIcon = (ImageView) required(finder, source, R.id.walk_street_view_icon, "streetViewIcon");
    target.walkDistance = (TextView) required(finder, source, R.id.walk_distance, "walkDistance");
    target.progressBar = (ProgressBar) required(finder, source, R.id.walk_progress, "progressBar");
    target.walkTitle = (TextView) required(finder, source, R.id.walk_title, "walkTitle");
    target.titleImage = (ImageView) required(finder, source, R.id.walk_title_image, "titleImage");
    // bottomFrame is stored as a plain View, so it needs no cast and any widget may carry the id.
    target.bottomFrame = required(finder, source, R.id.walk_bottom_frame, "bottomFrame");
    target.buyButton = (Button) required(finder, source, R.id.shop_buy_button, "buyButton");
  }

  public static void reset(WalkListFragment.ViewHolder target) {
    target.medal = null;
    target.streetViewIcon = null;
    target.walkDistance = null;
    target.progressBar = null;
    target.walkTitle = null;
    target.titleImage = null;
    target.bottomFrame = null;
    target.buyButton = null;
  }

  /**
   * This helper is package-private so the sibling injector in this package can call it. It returns
   * a non-null view or throws, building the id and field name into the message from its arguments.
   */
  static View required(Finder finder, Object source, int id, String field) {
    View view = finder.findById(source, id);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + id + "' for field '" + field + "' was not found. If this view is optional add '@Optional' annotation.");
    }
    return view;
  }
}
