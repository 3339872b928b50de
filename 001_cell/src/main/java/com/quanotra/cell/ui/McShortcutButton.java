/*
 * A button that takes its settings from the inherited McProperty: applyProperty copies size,
 * margins, text, background, colors, size limits, font and shadow onto the view, and onDraw paints
 * an optional foreground bitmap over the normal button drawing.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.RelativeLayout;

public class McShortcutButton extends McButton {

	public McShortcutButton(Context context) {
		super(context);		
	}

	@Override
	public void applyProperty() {
		
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mProperty.width, mProperty.height);
		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop, mProperty.marginRight, mProperty.marginBottom);
		setLayoutParams(mLayoutParams);		
		
		setText(mProperty.text);
		
		setPadding(mProperty.paddingLeft, mProperty.paddingTop, mProperty.paddingRight, mProperty.paddingBottom);
		
		setBackgroundColor(mProperty.backgroundColor);		
		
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
		
		// A state list, when present, overrides both the color and the bitmap set above, because
		// the last background set wins.
		if(mProperty.stateList != null) {
			setBackgroundDrawable(mProperty.stateList);
		} 
		
		setTextColor(mProperty.foregroundColor);

		
		// Each size or line limit, the gravity and the font size are applied only when positive,
		// so zero keeps the widget's own default.
		if(mProperty.minHeight > 0)	{
			setMinimumHeight(mProperty.minHeight);
		}
		
		if(mProperty.maxHeight > 0)	{
			setMaxHeight(mProperty.maxHeight);
		}
		
		if(mProperty.minWidth > 0)	{
			setMinimumWidth(mProperty.minWidth);
		}
		
		if(mProperty.maxWidth > 0)	{
			setMaxWidth(mProperty.maxWidth);
		}		

		if(mProperty.minLines > 0)	{
			setMinLines(mProperty.minLines);
		}
		
		if(mProperty.maxLines > 0)	{
			setMaxLines(mProperty.maxLines);
		}
		
		if(mProperty.gravity > 0)	{
			setGravity(mProperty.gravity);
		}
		
		setTypeface(mProperty.fontFace, mProperty.fontStyle);
		
		if(mProperty.fontSize > 0) {
			setTextSize(mProperty.fontSize);
		}
		 
		setShadowLayer(mProperty.shadowRadius, mProperty.shadowDx, mProperty.shadowDy, mProperty.shadowColor);
		
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after super, so the icon sits on top of the background and text.
        super.onDraw(canvas);

        // The bitmap is scaled from its full size into the icon box: with icon_x 8, icon_y 4 and a
        // 32 by 32 icon, the target rectangle is (8, 4, 40, 36).
        if(mProperty.foregroundBitmap != null) {
        	Bitmap bitmap = mProperty.foregroundBitmap.getBitmap();
        	
        	Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        	Rect rectDst = new Rect(mProperty.icon_x, mProperty.icon_y, mProperty.icon_x + mProperty.icon_width, mProperty.icon_y + mProperty.icon_height);
        	
        	canvas.drawBitmap(bitmap, rectSrc, rectDst, null);
        }
        
    }	

}
