package com.elratro.numberpicker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

    @Test
    public void valueStaysInRangeWhetherSetTypedOrStepped() {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
        picker.setRange(1, 20);

        picker.setCurrent(35.0);
        assertEquals(20.0, picker.getCurrent(), 0.0);
        picker.setCurrent(0);
        assertEquals(1.0, picker.getCurrent(), 0.0);

        EditText field = (EditText) picker.getChildAt(1);
        field.setText("-4");
        assertEquals(1.0, picker.getCurrent(), 0.0);
        field.setText("not a number");
        assertEquals(1.0, picker.getCurrent(), 0.0);

        View minus = picker.getChildAt(0);
        View plus = picker.getChildAt(2);
        minus.performClick();
        assertEquals(1.0, picker.getCurrent(), 0.0);
        picker.setCurrent(19.95);
        plus.performClick();
        plus.performClick();
        assertEquals(20.0, picker.getCurrent(), 0.0);
        minus.performClick();
        assertEquals(19.9, picker.getCurrent(), 1e-9);
    }
}
