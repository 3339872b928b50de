/*
 * A FrameLayout that keeps its style in an McProperty. It turns the stored values into layout
 * params, padding, background and foreground only when applyProperty is called. Children are added
 * through their views.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class McFrameLayout extends FrameLayout implements MiLayout {

	protected McProperty mProperty;
	
	public McFrameLayout(Context context) {
		super(context);
		
		mProperty = new McProperty(context);
	}

	@Override
	public void setProperty(String key, String value) {
		mProperty.set(key, value);
	}

	@Override
	public void applyProperty() {

		LayoutParams mLayoutParams = new LayoutParams(mProperty.width,
				mProperty.height);

		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop,
				mProperty.marginRight, mProperty.marginBottom);

		// Gravity here belongs to the params, so it positions this layout inside its parent.
		// foregroundGravity below positions the foreground drawable instead.
		mLayoutParams.gravity = mProperty.gravity;

		setLayoutParams(mLayoutParams);

		setPadding(mProperty.paddingLeft, mProperty.paddingTop,
				mProperty.paddingRight, mProperty.paddingBottom);

		// The color is set first so that a background bitmap, when present, replaces it.
		setBackgroundColor(mProperty.backgroundColor);

		if (mProperty.backgroundBitmap != null)
			setBackgroundDrawable(mProperty.backgroundBitmap);
		
		// Unlike the background, the foreground is set even when no bitmap is stored.
		setForeground(mProperty.foregroundBitmap);
		
		setForegroundGravity(mProperty.foregroundGravity);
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
		return mProperty.orientation;
	}
}
