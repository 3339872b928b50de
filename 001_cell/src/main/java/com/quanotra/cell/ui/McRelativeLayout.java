/*
 * A RelativeLayout that keeps its settings in a McProperty: setProperty only records key/value
 * pairs, and nothing reaches the view until applyProperty turns them into layout params, padding
 * and background; the add methods attach child views.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class McRelativeLayout extends android.widget.RelativeLayout implements MiLayout {

	private McProperty mProperty;	

	public McRelativeLayout(Context context) {
		super(context);
		
		mProperty = new McProperty(context);		
		// Runs after the McProperty exists, so width and height start as MATCH_PARENT; later
		// setProperty calls can overwrite them.
		setDefault();		
	}
	
	@Override
	public void setProperty(String key, String value) {
		mProperty.set(key, value);		
	}
	
	@Override
	public void applyProperty() {
		
		// A fresh LayoutParams is built on every call, so size and margins always come from the
		// current property values.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mProperty.width, mProperty.height);
		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop, mProperty.marginRight, mProperty.marginBottom);
		setLayoutParams(mLayoutParams);
		
		setPadding(mProperty.paddingLeft, mProperty.paddingTop, mProperty.paddingRight, mProperty.paddingBottom);
		
		setBackgroundColor(mProperty.backgroundColor);
		
		// When a bitmap is set, it replaces the plain background color applied just above.
		if(mProperty.backgroundBitmap != null) {
			mProperty.backgroundBitmap.setGravity(mProperty.backgroundGravity);
			if(mProperty.backgroundTileModeX != null) {
				mProperty.backgroundBitmap.setTileModeX(mProperty.backgroundTileModeX);
			}
			if(mProperty.backgroundTileModeY != null) {
				mProperty.backgroundBitmap.setTileModeY(mProperty.backgroundTileModeY);
			}
			setBackgroundDrawable(mProperty.backgroundBitmap);
		}
				
	}

	@Override
	public void add(McControl layout) {
		addView(layout.getView());
	}

	@Override
	public void add(McLayout layout) {
		addView(layout.getView());
	}
	
	private void setDefault() {
		// user can set property in xml file, but default value is required.
		mProperty.width = LayoutParams.MATCH_PARENT;
		mProperty.height = LayoutParams.MATCH_PARENT;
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
