package com.quanotra.cell.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Dialog preference that picks a whole number between a minimum and a maximum and stores it.
 */
public class McNumberPickerPreference extends DialogPreference {
	private int mValue;
	private int mMinValue = 0;
	private int mMaxValue = 100;
	private NumberPicker mPicker;

	public McNumberPickerPreference(Context context) {
		super(context);
	}

	/**
	 * The range applies to the next dialog only; a stored value is not changed by it.
	 */
	public void setMinValue(int value) {
		mMinValue = value;
	}

	public void setMaxValue(int value) {
		mMaxValue = value;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		mValue = value;
		persistInt(value);
		notifyChanged();
	}

	@Override
	protected View onCreateDialogView() {
		mPicker = new NumberPicker(getContext());
		mPicker.setMinValue(mMinValue);
		// The range is set before the value, because the picker fits the value into its current
		// range, which starts at 0 to 0.
		mPicker.setMaxValue(mMaxValue);
		mPicker.setValue(mValue);
		return mPicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Clearing focus commits a number still being typed in the picker's field; otherwise
			// getValue returns the old one.
			mPicker.clearFocus();
			int value = mPicker.getValue();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default gives the current minimum.
		return a.getInt(index, mMinValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restoring with nothing persisted gives mValue, 0 at first, even when the minimum is
		// higher.
		setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
	}
}
