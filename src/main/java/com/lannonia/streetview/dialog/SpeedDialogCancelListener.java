/*
 * Click handler for the speed dialog's Cancel button; it keeps the dialog it was built for but
 * calls nothing on it, so no speed is reported.
 */
package com.lannonia.streetview.dialog;

import android.content.DialogInterface;

/**
 * Cancel handler. It does nothing, since the AlertDialog closes itself on a button press.
 */
class SpeedDialogCancelListener implements DialogInterface.OnClickListener {
    final com.lannonia.streetview.dialog.SpeedDialog dialog;

    SpeedDialogCancelListener(com.lannonia.streetview.dialog.SpeedDialog target) {
        dialog = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
