/*
 * Binds NoInternetViewHolder's text and spinner by reusing required from
 * WalkListFragment$ViewHolder$$ViewInjector, which throws when an id is missing. reset nulls both
 * fields.
 */
package com.lannonia.streetview.walklists;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.lannonia.streetview.R;

/**
 * Binds the @InjectView fields of WalkListFragment.NoInternetViewHolder from a no_internet_item
 * row. Both views are required.
 */
public class WalkListFragment$NoInternetViewHolder$$ViewInjector {
  public static void inject(Finder finder, final WalkListFragment.NoInternetViewHolder target, Object source) {
    // noInternetText is looked up first, so if it is absent the spinner is never bound.
    target.noInternetText = (TextView) WalkListFragment$ViewHolder$$ViewInjector.required(finder, source,
        R.id.no_internet_text, "noInternetText");
    target.spinner = (ProgressBar) WalkListFragment$ViewHolder$$ViewInjector.required(finder, source,
        R.id.progressSpinner, "spinner");
  }

  public static void reset(WalkListFragment.NoInternetViewHolder target) {
    target.noInternetText = null;
    target.spinner = null;
  }
}
