/*
 * Provides a GridLayout container whose margins, size, padding, background and grid dimensions
 * come from string properties. Calls to setProperty only store values in McProperty, so
 * applyProperty must run after them for any change to show. Controls are placed with row and
 * column spans taken from their own properties.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

public class McGridLayout extends GridLayout implements MiLayout {

	private McProperty mProperty;
	
	public McGridLayout(Context context) {
		super(context);
		
		mProperty = new McProperty(context);
	}

	@Override
	public void setProperty(String key, String value) {
		mProperty.set(key, value);
	}

	@Override
	public void applyProperty() {

		LayoutParams mLayoutParams = new LayoutParams();

		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop,
				mProperty.marginRight, mProperty.marginBottom);

		// The grid wraps its content unless a size is given; a given size is never FILL_PARENT.
		if (mProperty.width != LayoutParams.FILL_PARENT)
			mLayoutParams.width = mProperty.width;
		if (mProperty.height != LayoutParams.FILL_PARENT)
			mLayoutParams.height = mProperty.height;

		setLayoutParams(mLayoutParams);

		setPadding(mProperty.paddingLeft, mProperty.paddingTop, mProperty.paddingRight, mProperty.paddingBottom);

		setBackgroundColor(mProperty.backgroundColor);

		// The bitmap, when present, replaces the plain color set just above.
		if(mProperty.backgroundBitmap != null)
			setBackgroundDrawable(mProperty.backgroundBitmap);
		
		setColumnCount(mProperty.columnCount);
		
		setRowCount(mProperty.rowCount);
	}

	@Override
	public void add(McControl child) {
		View view = child.getView();
		McProperty p = child.getProperty();
		// Spans below 1 are raised to 1, so a colSpan of 0 still takes one cell and a colSpan of 3
		// takes three columns. UNDEFINED lets the grid pick the next free cell.
		LayoutParams params = new LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, Math.max(1, p.rowSpan)),
				GridLayout.spec(GridLayout.UNDEFINED, Math.max(1, p.colSpan)));
		view.setLayoutParams(params);
		addView(view, params);
	}

	@Override
	public void add(McLayout child) {
		// No spans are set here, so the nested layout is placed by the layout params its view
		// already has, or by the GridLayout defaults.
		addView(child.getView());
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getOrientation() {
		// Returns the stored property, not any orientation set on the GridLayout itself.
		return mProperty.orientation;
	}
}
