/*
 * Fills ShopListViewHolder from a shop row. Each of six ids is found through the ButterKnife
 * Finder, checked for null, cast to its widget type and stored, and reset clears them all.
 * ShopListViewHolder's constructor reaches inject through ButterKnife.inject whenever
 * ShopListAdapter inflates a new row.
 */
package com.lannonia.streetview.walklists;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

/**
 * Binds the six required row views to a ShopListViewHolder. Any missing view throws
 * IllegalStateException naming its field, so every shop_list_item row must contain all six.
 */
public class ShopListViewHolder$$ViewInjector {
  public static void inject(Finder finder, final ShopListViewHolder target, Object source) {
    View view;
    // Lookups run in field order, and the first missing view stops binding, leaving the later
    // fields unset.
    view = finder.findById(source, R.id.shop_item_route_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296527' for field 'routeImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.routeImage = (ImageView) view;
    view = finder.findById(source, R.id.shop_item_route_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296531' for field 'routeTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.routeTitle = (TextView) view;
    view = finder.findById(source, R.id.shop_item_buy_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296530' for field 'buyButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast to Button means a plain TextView carrying this id would fail with
    // ClassCastException.
    target.buyButton = (Button) view;
    view = finder.findById(source, R.id.shop_item_route_distance);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296533' for field 'routeDistance' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.routeDistance = (TextView) view;
    view = finder.findById(source, R.id.shop_item_street_view_label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296528' for field 'streetViewLabel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.streetViewLabel = (TextView) view;
    view = finder.findById(source, R.id.shop_item_street_view_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296529' for field 'streetViewIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Once this last field is set the holder is complete, and ShopListAdapter uses every field
    // without null checks.
    target.streetViewIcon = (ImageView) view;
  }

  public static void reset(ShopListViewHolder target) {
    // Clears every bound view so the holder keeps no references after reset.
    target.routeImage = null;
    target.routeTitle = null;
    target.buyButton = null;
    target.routeDistance = null;
    target.streetViewLabel = null;
    target.streetViewIcon = null;
  }
}
