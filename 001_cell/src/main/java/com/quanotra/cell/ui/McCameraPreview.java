/*
 * A surface view that hands its surface to a McCamera. When the surface is created, the view sets
 * it as the preview display, sets the orientation, starts the preview and unlocks the camera. A
 * size change resets the display, and destroying the surface clears the display. The camera can be
 * swapped with setCamera before the surface callbacks fire.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quanotra.cell.device.McCamera;

public class McCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private McCamera mCamera;
	
	public McCameraPreview(Context context, McCamera camera) {
		super(context);
		
		// A SurfaceView skips onDraw by default; clearing this flag lets it draw.
		setWillNotDraw(false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(params);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // A translucent format allows the surface to have transparent pixels.
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
    }
	
	public void setCamera(McCamera camera) {
        mCamera = camera;
    }
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor = 0x60000000;
    private final int laserColor = 0xFFCC0000;
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to reset.
        if (mHolder.getSurface() == null){
            return;
        }
        mCamera.resetPreviewDisplay(mHolder);
    }
 
    public void surfaceCreated(SurfaceHolder holder) {
    	mCamera.setPreviewDisplay(holder);
    	mCamera.setOrientation();
    	mCamera.startPreview();
    	mCamera.unlock();
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
    	mCamera.setPreviewDisplay(null);
    }
}
