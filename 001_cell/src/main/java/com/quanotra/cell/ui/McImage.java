/*
 * An ImageView whose look is collected in an McProperty, starting at wrap-content size, and pushed
 * onto the view in one applyProperty call. The values cover layout size and margins, an optional
 * fixed frame, scale type, image, padding, a tiled background and size limits. Optional values
 * that are unset leave the view's own setting in place.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class McImage extends ImageView implements MiControl {

	private McProperty mProperty;
	private Context mContext;
	
	public McImage(Context context) 
	{
		super(context);
		mContext = context;
		create(context);
	}

	private void create(Context context)
	{
		mProperty = new McProperty(context);
		setDefault();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setProperty(String key, String value) {
		mProperty.set(key, value);
	}

	@Override
	public void setProperty(String propertyUri) {
		mProperty.set(propertyUri);
	}

	@Override
	public void applyProperty() {

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mProperty.width, mProperty.height);

		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop,
				mProperty.marginRight, mProperty.marginBottom);

		setLayoutParams(mLayoutParams);
		
		// A non-zero viewfinder size places the view directly by its edges. For example, left 10,
		// top 20, width 100 and height 50 give the frame from 10,20 to 110,70.
		if (mProperty.viewFinderHeight != 0 || mProperty.viewFinderWidth != 0)
		{
			setFrame(mProperty.viewFinderLeft, mProperty.viewFinderTop,
					mProperty.viewFinderLeft + mProperty.viewFinderWidth, 
					mProperty.viewFinderTop + mProperty.viewFinderHeight);
		}
		
		if (mProperty.scaleType != null )
		{
			this.setScaleType(mProperty.scaleType);
		}

		if (mProperty.foregroundBitmap != null)
		{
			this.setImageDrawable(mProperty.foregroundBitmap);
		}
		
		setPadding(mProperty.paddingLeft, mProperty.paddingTop,
				mProperty.paddingRight, mProperty.paddingBottom);

		setBackgroundColor(mProperty.backgroundColor);

		if (mProperty.backgroundBitmap != null) 
		{
			// Gravity and tile modes are set on the bitmap before it is wrapped, so the wrapper
			// draws it with them.
			mProperty.backgroundBitmap.setGravity(mProperty.backgroundGravity);
			if (mProperty.backgroundTileModeX != null)
			{
				mProperty.backgroundBitmap.setTileModeX(mProperty.backgroundTileModeX);
			}
			
			if (mProperty.backgroundTileModeY != null)
			{
				mProperty.backgroundBitmap.setTileModeY(mProperty.backgroundTileModeY);
			}
			
			StateListDrawable states = new StateListDrawable();
			// An empty state set matches every state, so the bitmap shows whatever state the view
			// is in.
			states.addState(new int[] {}, mProperty.backgroundBitmap);
			
			setBackgroundDrawable(states);
		}
				
		// Zero or less means no limit was given, and the ImageView keeps its own.
		if (mProperty.maxHeight > 0)
		{
			this.setMaxHeight(mProperty.maxHeight);
		}
		
		if (mProperty.maxWidth > 0)
		{
			this.setMaxWidth(mProperty.maxWidth);
		}
	}
	
	@Override
	public View getView() {
		return this;
	}

	/**
	 * Size defaults to wrap-content until a width or height property overrides it.
	 */
	private void setDefault()
	{
		mProperty.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mProperty.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public McProperty getProperty() {
		return mProperty;
	}
	
}
