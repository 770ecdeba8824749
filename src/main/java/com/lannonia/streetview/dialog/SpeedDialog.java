/*
 * Asks for a speed with a number picker inside an AlertDialog. The constructor takes the listener
 * and the starting speed. onCreateDialog labels the unit, sets the picker to that speed, and
 * attaches Cancel and OK handlers built around this dialog. Retaining the instance keeps the
 * constructor's values, because they are held only in fields and not in arguments.
 */
package com.lannonia.streetview.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.elratro.numberpicker.NumberPicker;
import com.lannonia.streetview.R;
import com.lannonia.streetview.util.Util;

/**
 * Dialog to set the speed.
 */

@SuppressLint("ValidFragment")
public class SpeedDialog extends DialogFragment {

    /**
     * Only set through the constructor; after that it just seeds the picker.
     */
    private double speed;


    SpeedDialogListener listener;

    @SuppressLint("ValidFragment")
    public SpeedDialog(SpeedDialogListener listener, double speed) {
        this.listener = listener;
        this.speed = speed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Retained so that the speed and listener held in fields survive the activity being
        // recreated.
        setRetainInstance(true);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.speed_dialog, null);
        TextView unitLabel = (TextView) view.findViewById(R.id.speed_unit_label);
        // The unit label comes from the same utility the rest of the app uses, so it follows the
        // user's unit setting.
        unitLabel.setText(Util.getSpeedUnit(getActivity()));
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.number_picker);
        picker.setCurrent(speed);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setNegativeButton(getString(R.string.Cancel), new SpeedDialogCancelListener(this))
                .setPositiveButton(getString(R.string.OK), new SpeedDialogOkListener(this, picker));

        return builder.create();
    }
}
