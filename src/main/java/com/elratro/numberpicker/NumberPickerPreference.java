/*
 * Dialog preference that lets the user pick an integer within a range declared in XML, and stores
 * it as a float under the preference key. The constructor reads min, max and default from the
 * numberpicker styleable. onBindDialogView runs when the dialog view is bound and sets up the
 * picker from those bounds and the saved value. onDialogClosed persists the picker value only on a
 * confirmed change. The picker field is assigned only in onBindDialogView, so onDialogClosed
 * depends on the dialog having been bound first.
 */
package com.elratro.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

public class NumberPickerPreference extends DialogPreference{
  private NumberPicker picker;
  private int minValue,maxValue,defaultValue;

  public NumberPickerPreference(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.dialogPreferenceStyle);
  }

  public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.numberpicker);

    // Missing attributes fall back to a 0..200 range and a default of 0.
    minValue = a.getInteger(R.styleable.numberpicker_min, 0);
    maxValue = a.getInteger(R.styleable.numberpicker_max, 200);
    defaultValue = a.getInteger(R.styleable.numberpicker_defValue, 0);

    a.recycle();

    setDialogLayoutResource(R.layout.pref_number_picker);
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    picker = (NumberPicker) view.findViewById(R.id.pref_num_picker);
    picker.setRange(minValue, maxValue);
    picker.setCurrent(readSavedValue());
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    float val = readSavedValue();
    double pickerVal = picker.getCurrent();
    // The stored value is a float, so the picker value is cast before comparing. Because &&
    // short-circuits, the change listener is consulted only for a confirmed, real change, and a
    // false return from it skips persisting.
    if (positiveResult && (float) pickerVal != val
        && callChangeListener(pickerVal)) {
      persistPickedValue(pickerVal);
    }
  }

  private boolean persistPickedValue(double pickerVal) {
    return persistFloat((float) pickerVal);
  }

  private float readSavedValue() {
    // When the key has never been saved, the int default is widened to float, so 0 becomes 0.0f.
    return getSharedPreferences().getFloat(getKey(), defaultValue);
  }
}
