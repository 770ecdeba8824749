package com.lannonia.streetview.dialog;

import android.content.DialogInterface;

/**
 * Cancel handler. It does nothing, since the AlertDialog closes itself on a button press.
 */
class SpeedDialog$2 implements DialogInterface.OnClickListener {
    final com.lannonia.streetview.dialog.SpeedDialog dialog;

    SpeedDialog$2(com.lannonia.streetview.dialog.SpeedDialog target) {
        dialog = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
