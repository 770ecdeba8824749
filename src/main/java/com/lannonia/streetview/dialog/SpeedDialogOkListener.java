/*
 * OK-button handler that forwards the picker's current value to the listener held by the dialog
 * that created it.
 */
package com.lannonia.streetview.dialog;

import android.content.DialogInterface;

import com.elratro.numberpicker.NumberPicker;

/**
 * OK handler. It reports the picker's value at click time, not the starting speed.
 */
class SpeedDialogOkListener implements DialogInterface.OnClickListener {
    /**
     * Its listener field is read only when OK is clicked, so it must be set before then or the
     * click throws.
     */
    final com.lannonia.streetview.dialog.SpeedDialog owner;
    final NumberPicker picker;

    SpeedDialogOkListener(com.lannonia.streetview.dialog.SpeedDialog target, NumberPicker numberPicker) {
        owner = target;
        picker = numberPicker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.listener.onSpeedSelected(picker.getCurrent());
    }
}
