/*
 * Holds the four views of one stats history row, bound once by ButterKnife so a row can be
 * refilled without looking them up again.
 */
package com.lannonia.streetview.statsfragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class ViewHolderEntry {
    /**
     * These fields are package-private because the injector class in this package assigns them
     * directly.
     */
    ImageView routeImage;
    TextView routeTitle;
    TextView progressText;
    ImageView medal;

    /**
     * Fills all four fields at construction and throws if the row layout lacks any of them.
     */
    ViewHolderEntry(View view) {
        ButterKnife.inject(this, view);
    }
}
