/*
 * A LinearLayout whose size, margins, weight, gravity, orientation, padding and background are
 * stored in an McProperty and pushed to the view by applyProperty. Children join through their
 * views.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class McLinearLayout extends LinearLayout implements MiLayout {

	private McProperty mProperty;
	
	public McLinearLayout(Context context) {
		super(context);
		
		mProperty = new McProperty(context);
	}

	@Override
	public void setProperty(String key, String value) {
		mProperty.set(key, value);
	}

	@Override
	public void applyProperty() {

		android.widget.LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(mProperty.width, mProperty.height);

		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop, mProperty.marginRight, mProperty.marginBottom);
		
		// Weight and gravity sit in this view's own params, so they take effect through a
		// LinearLayout parent.
		mLayoutParams.weight = mProperty.weight;
		
		mLayoutParams.gravity = mProperty.gravity;
		
		setLayoutParams(mLayoutParams);

		setOrientation(mProperty.orientation);

		setPadding(mProperty.paddingLeft, mProperty.paddingTop, mProperty.paddingRight, mProperty.paddingBottom);
		
		// The color is set first, so a background bitmap, when set, replaces it.
		setBackgroundColor(mProperty.backgroundColor);

		if(mProperty.backgroundBitmap != null)
			setBackgroundDrawable(mProperty.backgroundBitmap);
	}

	@Override
	public void add(McControl child) {
		View view = child.getView();
		addView(view);
	}

	@Override
	public void add(McLayout child) {
		addView(child.getView());
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getOrientation() {
		// Returns the stored value, which matches the view's real orientation only after
		// applyProperty has run.
		return mProperty.orientation;
	}
}
