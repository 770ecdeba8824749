/*
 * Holds the six views of one shop row, bound at construction by ButterKnife through
 * ShopListViewHolder$$ViewInjector. ShopListAdapter creates one holder per inflated row and reads
 * its fields on every getView.
 */
package com.lannonia.streetview.walklists;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Stored as the row view's tag so recycled rows reuse these views without looking them up again.
 */
class ShopListViewHolder {

        /**
         * Package-private, so the injector and the adapter in this package write and read these
         * fields directly.
         */
        ImageView routeImage;
        TextView routeTitle;
        Button buyButton;
        TextView routeDistance;
        TextView streetViewLabel;
        ImageView streetViewIcon;

        public ShopListViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
