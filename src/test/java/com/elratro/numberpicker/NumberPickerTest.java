/*
 * Robolectric tests for NumberPicker and NumberPickerPreference. The first test drives the picker
 * through setCurrent, its text field and its minus and plus buttons, and checks that the value
 * stays within range. The second opens the preference's dialog in SettingsActivity, confirms a
 * value, and checks that reopening the dialog shows it. openDialog idles the main looper around
 * the list click so that the dialog exists before it is read.
 */
package com.elratro.numberpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lannonia.streetview.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

    @Test
    public void valueStaysInRangeWhetherSetTypedOrStepped() {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
        picker.setRange(1, 20);

        picker.setCurrent(35.0);
        // 35 is above the maximum of 20 and 0 is below the minimum of 1, so both values are
        // expected to clamp to the nearest bound.
        assertEquals(20.0, picker.getCurrent(), 0.0);
        picker.setCurrent(0);
        assertEquals(1.0, picker.getCurrent(), 0.0);

        // The test relies on the picker's children being, in order, the minus button, the text
        // field and the plus button.
        EditText field = (EditText) picker.getChildAt(1);
        // Text below the minimum, or text that does not parse, must leave the value at the 1 set
        // just before.
        field.setText("-4");
        assertEquals(1.0, picker.getCurrent(), 0.0);
        field.setText("not a number");
        assertEquals(1.0, picker.getCurrent(), 0.0);

        View minus = picker.getChildAt(0);
        View plus = picker.getChildAt(2);
        minus.performClick();
        assertEquals(1.0, picker.getCurrent(), 0.0);
        // 19.95 plus one 0.1 step is 20.05, which clamps to 20, and the second plus stays at 20.
        // Minus then gives 19.9, compared within 1e-9 to allow for floating-point error.
        picker.setCurrent(19.95);
        plus.performClick();
        plus.performClick();
        assertEquals(20.0, picker.getCurrent(), 0.0);
        minus.performClick();
        assertEquals(19.9, picker.getCurrent(), 1e-9);
    }

    @Test
    public void aConfirmedValueIsShownWhenThePreferenceOpensAgain() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NumberPickerPreference preference = new NumberPickerPreference(settings, Robolectric.buildAttributeSet().build());
        preference.setKey("number_picker_test");
        settings.getPreferenceScreen().addPreference(preference);

        NumberPicker picker = openDialog(settings);
        picker.setCurrent(12.5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the dialog is reopened.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12.5, openDialog(settings).getCurrent(), 0.0);
    }

    private static NumberPicker openDialog(SettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        // The preference was added last, so its list position is the count minus one, and the same
        // number is passed as both position and id.
        int position = settings.getPreferenceScreen().getPreferenceCount() - 1;
        settings.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // R is not imported, so it resolves to com.elratro.numberpicker.R.
        return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.pref_num_picker);
    }
}
