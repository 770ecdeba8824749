/*
 * Keeps one double, current, and passes every change through setCurrent, which rounds it to one
 * decimal and clamps it into [min, max] before showCurrent writes it into the EditText. Typed text
 * is read back only when getCurrent is called, so it takes effect on the next getCurrent or button
 * press, not as it is typed. A button press first reads the field, then steps that value by STEP
 * in the button's direction and runs the sum through setCurrent again. setRange clamps the held
 * value at once.
 */
package com.elratro.numberpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number field between a minus and a plus button. The buttons step the value by 0.1 and the
 * field takes a typed value; either way the value is kept within the range, to one decimal.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

    /**
     * Added or subtracted per click; the rounding in setCurrent removes the binary error, e.g. 0.2
     * + 0.1 = 0.30000000000000004 becomes 0.3.
     */
    private static final double STEP = 0.1;

    private int min = 0;
    private int max = 200;
    private double current = 0;

    private Button decrement;
    private Button increment;
    private EditText text;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        decrement = new Button(context);
        decrement.setText("-");
        decrement.setOnClickListener(this);
        text = new EditText(context);
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        text.setGravity(Gravity.CENTER);
        text.setEms(4);
        increment = new Button(context);
        increment.setText("+");
        increment.setOnClickListener(this);

        addView(decrement);
        addView(text);
        addView(increment);
        // Without this the field starts empty; it shows 0.0, the default current.
        showCurrent();
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        // Reapplies the held value so it fits the new range, e.g. 150.0 under setRange(0, 100)
        // becomes 100.0; if min exceeds max, every value becomes min.
        setCurrent(current);
    }

    public void setCurrent(int current) {
        setCurrent((double) current);
    }

    public void setCurrent(double current) {
        // Rounds in tenths: 3.14 gives 31.4, Math.round gives 31, so 3.1; the clamp then turns -1
        // into 0 under the default range.
        double rounded = Math.round(current * 10) / 10.0;
        this.current = Math.max(min, Math.min(max, rounded));
        showCurrent();
    }

    /**
     * Takes in a value typed into the field first; text that is not a number keeps the last value.
     */
    public double getCurrent() {
        try {
            setCurrent(Double.parseDouble(text.getText().toString()));
        } catch (NumberFormatException e) {
            // Unparseable text, such as a lone decimal point, is overwritten with the held value
            // so the field and current agree again.
            showCurrent();
        }
        return current;
    }

    @Override
    public void onClick(View v) {
        double value = getCurrent();
        // v is compared by identity with increment, so any other view, decrement included, steps
        // down.
        setCurrent(v == increment ? value + STEP : value - STEP);
    }

    private void showCurrent() {
        text.setText(String.valueOf(current));
    }
}
