/*
 * A full-view overlay that draws a scanning frame: the caller supplies the frame rectangle through
 * setFinder, and onDraw shades everything outside it, then draws a translucent horizontal band
 * across its middle, a center dot and corner brackets.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 该类扩展系统的View类来实现取景器。
 * <p>
 * 可以实现画出扫描线，激光灯等等效果。
 * 
 */
public final class McScannerViewfinder extends View {
	private final Paint paint;
	private final int maskColor;
	private final int laserColor;
	private Rect rectFinder;

	/**
	 * McScannerViewfinder的构造函数，初始化类变量
	 * 
	 * @param context
	 *            该视图所在的Context
	 */
	public McScannerViewfinder(Context context) {
		super(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskColor = 0x60000000;
		laserColor = 0xFFCC0000;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}

	/**
	 * Sets no layout params itself, so its size comes from the layout that inflates it.
	 */
	public McScannerViewfinder(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskColor = 0x60000000;
		laserColor = 0xFFCC0000;
	}

	/**
	 * Stores the caller's Rect as is; nothing here invalidates the view, so the new frame shows
	 * only on the next draw.
	 */
	public void setFinder(Rect rect) {
		rectFinder = rect;
	}

	public Rect getViewfinderRect() {
		return rectFinder;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (rectFinder == null)
			return;

		// Draw the exterior (i.e. outside the framing rect) darkened
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, rectFinder.top, paint);
		// The +1 offsets start the mask one pixel past the bottom and right edges, and the side
		// strips span top to bottom+1, so no two strips overlap.
		canvas.drawRect(0, rectFinder.bottom + 1, width, height, paint);
		canvas.drawRect(0, rectFinder.top, rectFinder.left, rectFinder.bottom + 1, paint);
		canvas.drawRect(rectFinder.right + 1, rectFinder.top, width, rectFinder.bottom + 1, paint);

		paint.setColor(laserColor);
		
		// The band is centered on the frame's middle row: with top 100 and bottom 300 the scanline
		// is 200, and the band covers rows 190 to 210.
		int scanline = rectFinder.height() / 2 + rectFinder.top;
		int len_aimer = 40;
	
		//draw line scanner
		paint.setStyle(Paint.Style.FILL);
		// setAlpha after setColor overrides only the alpha of the laser color; it is set back to
		// 255 before the dot and brackets are drawn.
		paint.setAlpha(50);
		canvas.drawRect(rectFinder.left, scanline - 10, rectFinder.right, scanline + 11, paint);
		
		paint.setAlpha(255);
		//draw center
		canvas.drawCircle(rectFinder.left + (rectFinder.width() / 2), rectFinder.top + (rectFinder.height() / 2), 2, paint);
	
		//draw scanner rectangle corners
		canvas.drawLine(rectFinder.left, rectFinder.top, rectFinder.left + len_aimer, rectFinder.top, paint);
		canvas.drawLine(rectFinder.left, rectFinder.top, rectFinder.left, rectFinder.top + len_aimer, paint);
		
		canvas.drawLine(rectFinder.left, rectFinder.bottom, rectFinder.left + len_aimer, rectFinder.bottom, paint);
		canvas.drawLine(rectFinder.left, rectFinder.bottom, rectFinder.left, rectFinder.bottom - len_aimer, paint);
		
		canvas.drawLine(rectFinder.right, rectFinder.top, rectFinder.right - len_aimer, rectFinder.top, paint);
		canvas.drawLine(rectFinder.right, rectFinder.top, rectFinder.right , rectFinder.top  + len_aimer, paint);
		
		canvas.drawLine(rectFinder.right, rectFinder.bottom, rectFinder.right - len_aimer, rectFinder.bottom, paint);
		canvas.drawLine(rectFinder.right, rectFinder.bottom, rectFinder.right , rectFinder.bottom  - len_aimer, paint);
	}
}
