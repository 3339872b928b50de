package com.quanotra.cell.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.EditText;

import com.quanotra.cell.ui.util.McColor;

/**
 * Dialog preference that takes a colour (#aarrggbb, #rrggbb or a colour name, as McColor reads
 * them) and stores it as an int.
 */
public class McColorPickerPreference extends DialogPreference {
	private int mValue;
	private EditText mEditText;

	public McColorPickerPreference(Context context) {
		super(context);
	}

	public void setValue(int value) {
		mValue = value;
		persistInt(value);
		notifyChanged();
	}

	@Override
	protected View onCreateDialogView() {
		mEditText = new EditText(getContext());
		mEditText.setSingleLine();
		// Prints all eight digits with alpha: opaque red 0xFFFF0000 shows as "#FFFF0000", and %X
		// prints a negative int unsigned.
		mEditText.setText(String.format("#%08X", mValue));
		return mEditText;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			int value = McColor.toColor(mEditText.getText().toString().trim());
			// A listener that refuses the value leaves it neither stored nor shown.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as a colour, so a colour resource works too; a missing default
		// gives 0.
		return a.getColor(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// mValue is 0 at first, so restoring with nothing persisted gives 0, transparent black.
		setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
	}
}
