/*
 * Holds the three text views and the top margin of a date row, bound from the row view when
 * constructed.
 */
package com.lannonia.streetview.statsfragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class ViewHolderDate {
    TextView dateText;
    TextView timeText;
    TextView milesText;
    View topMargin;

    ViewHolderDate(View view) {
        ButterKnife.inject(this, view);
    }
}
