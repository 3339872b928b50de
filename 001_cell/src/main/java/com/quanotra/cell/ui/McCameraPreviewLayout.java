/*
 * A frame layout that owns a McCamera and a McCameraPreview child. applyProperty calls init, which
 * creates and opens the camera for mCameraID and adds the preview. Losing window focus or
 * detaching releases the camera and removes the preview, and regaining focus reopens it and adds a
 * fresh preview; mCameraOpened tracks which state applies. An orientation sensor listener,
 * registered at construction and on attach and removed on detach, updates the camera orientation
 * on each reading. A single touch sets the focus area, and a two-finger pinch zooms.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.quanotra.cell.device.McCamera;

public class McCameraPreviewLayout extends McFrameLayout {
	protected Context mContext;
	protected McCameraPreview mPreview;
	protected McCamera mCamera;
	protected int mCameraID;
	private boolean mCameraOpened;
	private SensorEventListener mOrientationListener;
	
	public McCameraPreviewLayout(Context context) {
		super(context);
		mContext = context;
		// The back-facing camera is the default; the other constructor takes an explicit id.
		mCameraID = CameraInfo.CAMERA_FACING_BACK;
		
		// The orientation listener is registered here and unregistered when the view is detached.
		initGSensor();
    }
 
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			Log.e("McCameraPreviewLayout", "Window has focussed");
			// Reopens the camera and adds a new preview when focus returns after a release.
			if (!mCameraOpened) {
				mCamera.open();
				addPreview();
				mCameraOpened = true;
			}
		}
		else {
			Log.e("McCameraPreviewLayout", "Window lost focus");
			// Releasing on focus loss frees the camera while another window is in front.
			releaseCamera();
		}
	}
	
	public McCameraPreviewLayout(Context context, int cameraID) {
		super(context);
		mContext = context;
		mCameraID = cameraID;
		
		initGSensor();
	}
	
	public void init() {
		mCamera = new McCamera(mContext, mCameraID);
		mCamera.open();
		addPreview();	
	}
	
	@Override
	public void applyProperty() {
		super.applyProperty();
		init();
		// init(), here or in a subclass (McCameraScannerPreviewLayout), opened the camera.
		mCameraOpened = true;
	}

	protected void addPreview() {
		mPreview = new McCameraPreview(mContext, mCamera);
		// The preview takes the layout's background, so both show the same backdrop.
		mPreview.setBackgroundDrawable(getBackground());
		addView(mPreview);
	}
	
	public void releaseCamera() {
		// The preview is removed here, and the next reopen adds a new one instead of reusing it.
		removeView(mPreview);
		mCamera.release();
		mCameraOpened = false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initGSensor returns early while a listener exists, so only a listener cleared by an
		// earlier detach is registered again here.
		initGSensor();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		releaseCamera();
		if (mOrientationListener != null) {
			((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mOrientationListener);
			mOrientationListener = null;
		}
		super.onDetachedFromWindow();
	}
	
	int touchMode = 0;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
   
	// one finger sets the focus area, two fingers pinch to zoom
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			if (mCamera == null) return false;
			// Masking strips the pointer index bits, so pointer down and up events match whichever
			// finger triggers them.
			int action = event.getAction() & MotionEvent.ACTION_MASK; 
			switch (action) {
				case MotionEvent.ACTION_DOWN: //Begin            
					// The view size and the touch point let the camera map the touch onto its
					// focus area.
					mCamera.setFocusAreaOnTouch(getWidth(), getHeight(), (int) event.getX(), (int) event.getY());
					start.set(event.getX(), event.getY()); 
					touchMode = DRAG; 
					break; 
				case MotionEvent.ACTION_UP: //Complete
				// Lifting any finger ends zooming, even if one finger stays down.
				case MotionEvent.ACTION_POINTER_UP: //Complete
					touchMode = NONE; 
					break; 
				case MotionEvent.ACTION_MOVE: 
					if (touchMode == ZOOM) { 
						float newDist = spacing(event);
						// The ratio is taken against the distance at the second finger's touch and
						// is not updated while moving; for example, 100 px growing to 150 px
						// passes 1.5.
						if (newDist > 10f) { 
							float scale = newDist/oldDist;
							mCamera.zoom(scale);
						}
					} 
					break; 
				case MotionEvent.ACTION_POINTER_DOWN: //Two Fingers
					oldDist = spacing(event); 
					// Fingers closer than 10 px do not start a zoom.
					if (oldDist > 10f) {
						midPoint(mid, event);
						touchMode = ZOOM;
					}    
					break; 
			} 
		return true;
	}
	
	private static final int NONE = 0; 
	private static final int DRAG = 1; 
	private static final int ZOOM = 2;
	
	private float spacing(MotionEvent event) { 
		// Straight-line distance between the first two pointers; for example, (0,0) and (30,40)
		// give 50.
		float x = event.getX(0) - event.getX(1); 
		float y = event.getY(0) - event.getY(1); 
		return FloatMath.sqrt(x * x + y * y); 
	}
	
	private void midPoint(PointF point, MotionEvent event) { 
		// Averages the two pointers; for example, (0,0) and (30,40) give (15,20).
		float x = event.getX(0) + event.getX(1); 
		float y = event.getY(0) + event.getY(1); 
		point.set(x / 2, y / 2); 
	}
	
	protected void initGSensor() {
		if (mOrientationListener != null) return;
		SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is polled at the game rate, so orientation updates arrive often.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mOrientationListener = new CustomOrientationListener();
		sensorManager.registerListener(mOrientationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

	private class CustomOrientationListener implements SensorEventListener {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		}

		public void onSensorChanged(SensorEvent event) {
			// Readings that arrive before init creates the camera are ignored.
			if (mCamera != null) {
				mCamera.setOrientation();
			}
		}
	}
	
}
