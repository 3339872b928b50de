/*
 * Wraps an android.hardware.Camera handle opened by id and exposes preview, zoom, flash,
 * orientation, focus, capture and lock control over it. Many methods use mCamera with no null
 * check, so open must succeed before they are called. Others (setOrientation(),
 * resetPreviewDisplay, setFlashMode, setPreviewDisplay, stopPreview, unlock) return quietly when
 * no camera is open. release drops the handle and stops the autofocus thread, after which open can
 * run again. mIsLocked is set by open, lock and reconnect, and cleared by unlock.
 */
package com.quanotra.cell.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class McCamera {
	/**
	 * Id handed to Camera.open; it starts at the constructor's value, changes only on a successful
	 * open, and setOrientation uses it for the CameraInfo lookup and the front-camera check.
	 */
	private int mCameraID;
	/**
	 * Written only by resetPreviewDisplay; startPreview and stopPreview leave it unchanged.
	 */
	protected boolean isPreviewing = false;
	private boolean mIsLocked = false;
	private boolean mIsReleased = false;

	protected Camera mCamera;
	protected Handler autoFocusHandler;
	protected Context mContext;

	public final static String FLASH_MODE_OFF = Camera.Parameters.FLASH_MODE_OFF;
	public final static String FLASH_MODE_AUTO = Camera.Parameters.FLASH_MODE_AUTO;
	public final static String FLASH_MODE_ON = Camera.Parameters.FLASH_MODE_ON;
	public final static String FLASH_MODE_TORCH = Camera.Parameters.FLASH_MODE_TORCH;
	public final static String FLASH_MODE_RED_EYE = Camera.Parameters.FLASH_MODE_RED_EYE;
	
	/**
	 * These values are used directly as camera ids, so setOrientation treats id 1 as the mirrored
	 * front camera.
	 */
	public final static int CAMERA_FACING_FRONT = 1;
	public final static int CAMERA_FACING_BACK = 0;
	
	public McCamera(Context context){
		mContext = context;
		mCameraID = CAMERA_FACING_BACK;
	}
	
	public McCamera(Context context, int cameraID){
		mContext = context;
		mCameraID = cameraID;
	}
	
	public boolean open(){
		return open(mCameraID);
	}
	
	public boolean open(int cameraID){
		// An already-open camera is kept even if cameraID differs, and mCameraID then keeps its
		// old value.
		if(mCamera != null) return true; 
		
		try{
			mCamera = Camera.open(cameraID);
		} catch (RuntimeException re) {
			// A failed Camera.open leaves the handle, the id and the lock flag as they were.
			return false;
		}
		mCameraID = cameraID;
		// Each successful open starts a new handler thread for autoFocusHandler; release()
		// quits it.
		HandlerThread cameraHandlerThread = new HandlerThread("cameraHandlerThread");
		cameraHandlerThread.start();
		autoFocusHandler = new Handler(cameraHandlerThread.getLooper());
		// A freshly opened camera counts as locked to this process.
		mIsLocked = true;
		
		if (mCamera != null)
			return true;
		else
			return false;
	}
	
	public void setFocusAreaOnTouch(int mscreenWidth, int mscreenHeight, int touchX, int touchY ){
		// Triggers a plain autofocus; the touch position is not used.
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {				
			}
        });
	}
	
	public void zoom(float zoomUnit){
		Camera.Parameters params = mCamera.getParameters();
		if(params.isZoomSupported()){
				int zoomMax = params.getMaxZoom();
				int curZoom = params.getZoom();
				int upZoom = 0;
				
				// Values above 1 add their integer part; values of 1 or less are negated and
				// scaled by 4, so 0.5 gives -2, -0.5 gives +2 and 1 gives -4.
				if(zoomUnit > 1)
					upZoom = (int)zoomUnit;
				else 
					upZoom = (int)(4*(-zoomUnit));
				
				// Clamped to 0..zoomMax: with current 10, max 30 and zoomUnit 0.5, the level
				// becomes 8.
				int zoomLevel = curZoom + upZoom;
				if(zoomLevel > zoomMax)
					zoomLevel = zoomMax;
				else if(zoomLevel < 0)
					zoomLevel = 0;
				
				params.setZoom(zoomLevel);
				mCamera.setParameters(params);
		}
	}
	
	/**
	 * 
	 * @param value : 0~100
	 */
	public void zoom(int value){
		Camera.Parameters params = mCamera.getParameters();
		if(params.isZoomSupported()){
				int zoomMax = params.getMaxZoom();
				int curZoom;
				
				// Out-of-range input is clamped to the maximum zoom level or 0; in
				// range, 50 with max 30 gives 15.
				if(value > 100)
					curZoom = zoomMax;
				else if(value <0)
					curZoom = 0;
				else
					curZoom = (int)(zoomMax*value/100);
				
				// The product comes before the division, so value 33 with max 30 gives 990/100 =
				// 9, with the fraction dropped.
				params.setZoom(curZoom);
				mCamera.setParameters(params);
		}
	}
	
	public boolean isAvailable(){
		if (mCamera != null)
			return true;
		else 
			return false;
	}
	
	public void setOrientation(){

		if(mCamera == null){
			return;
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		Camera.CameraInfo camInfo =
	               new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraID, camInfo);

	       int rotation = display.getRotation();
	       // getRotation returns an index 0-3, which maps to 0, 90, 180 or 270 degrees.
	       int degrees = 90 * rotation;
	       int result;
	       // compensate the mirror
	       if (mCameraID == CAMERA_FACING_FRONT) {
	           // Front camera with sensor orientation 270 and rotation 1: (270+90)%360 = 0, then
	           // (360-0)%360 = 0.
	           result = (camInfo.orientation + degrees) % 360;
	           result = (360 - result) % 360;  // compensate the mirror
	       } else { 
	           // Adding 360 keeps the value non-negative before the modulus; a back sensor at 90
	           // gives 90 at rotation 0 and 0 at rotation 1.
	           result = (camInfo.orientation - degrees + 360) % 360;
	       }
	       
		mCamera.setDisplayOrientation(result);
	}
	
	public void setOrientation(int result) {
		 // The degrees go straight to the camera, with no null check and no compensation.
		 mCamera.setDisplayOrientation(result);
	}

	public void resetPreviewDisplay(SurfaceHolder holder){
		// Cleared first so the flag reads false when no camera is open; the method restarts
		// nothing, since startPreview is never called here.
		isPreviewing = false;
		
		if(mCamera == null){
			return;
		}
		mCamera.stopPreview();

		try
		{
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		isPreviewing = true;
	}
	
	public void setFlashMode(String mode){
		// Three gates: an open camera, the device flash feature, and a supported-mode list that is
		// non-null and holds mode. If any one fails, the call does nothing.
		if( mCamera == null ) return;
		if( !isFlashAvailable() ) return;

		Camera.Parameters params = mCamera.getParameters();
		List<String> supportedMode = params.getSupportedFlashModes();
		if(supportedMode == null) return;
		
		if( supportedMode.indexOf( mode ) >=0){
			params.setFlashMode( mode );
			mCamera.setParameters(params);
		}
				
	}
	
	private boolean isFlashAvailable() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	public void setPreviewResolution(int width, int height) {
		// Size.equals compares width and height, so only an exact supported match is applied; any
		// other size is ignored.
		Camera.Size size = mCamera.new Size(width, height);
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> psizes = params.getSupportedPreviewSizes();
		boolean found = false;
		for( Camera.Size s:psizes ){
			if( s.equals(size)) {
				found = true;
				break;
			}
		}
		if( found){
			params.setPreviewSize(size.width, size.height);
			mCamera.setParameters(params);
		}		
	}
	
	public void setParameters( Camera.Parameters params ){
		mCamera.setParameters(params);
	}
	
	public Camera.Parameters getParameters(){
		return mCamera.getParameters();
	}
	
	public void release(){
        // stop and release camera
        if (mCamera != null)
		{
			try
			{
		        // The preview callback is cleared before release, so no frame callback reaches the
		        // old listener.
		        mCamera.setPreviewCallback(null);
				mCamera.release();
			} 
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
			}
			// The handle is nulled even when release threw, so isAvailable turns false and open
			// can reopen.
			mCamera = null;
			if (autoFocusHandler != null)
				autoFocusHandler.getLooper().quit();
		}
	}
	

	
	public void autoFocus(Camera.AutoFocusCallback cb){

		try
		{
			// A RuntimeException, including one from a null mCamera, is logged and not rethrown.
			mCamera.autoFocus(cb);
		} catch (RuntimeException e)
		{
			e.printStackTrace();

		}
	}
	
	public void setPreviewCallback(Camera.PreviewCallback cb){
		mCamera.setPreviewCallback(cb);
	}
	
	public Camera.Size getPreviewSize(){
		Camera.Parameters param =
				mCamera.getParameters();

		return param.getPreviewSize();
	}
	
	
	public void setPreviewDisplay(SurfaceHolder holder){
		
		try{
			// With no camera open, the holder is ignored; both exception kinds are logged and
			// swallowed.
			if(mCamera != null)
				mCamera.setPreviewDisplay(holder);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(RuntimeException e1){
			e1.printStackTrace();
		}
	}
	
	public void setPreviewTexture(SurfaceTexture surface){
		try{
			mCamera.setPreviewTexture(surface);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 *  Start Preivew
	 */
	public void startPreview(){
		try
		{
			// Any RuntimeException here, a null handle included, is printed and the call returns
			// normally.
			mCamera.startPreview();
		} catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 *  stop Preivew
	 */
	public void stopPreview(){
        if (mCamera != null)
		{
			try
			{
				mCamera.stopPreview();
			} 
			catch (RuntimeException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Take a Picture  
	 * @param shutter
	 * @param raw 
	 * @param jpeg
	 */
	public void takePicture(Camera.ShutterCallback shutter, 
							Camera.PictureCallback raw,
							Camera.PictureCallback jpeg	){
		
		mCamera.takePicture(shutter, raw, jpeg);
	}

	
	public Camera getCamera() {
		return mCamera;
	}
	
	public void lock() {
		// the camera.lock() method reconnects your camera to the media recorder.
		mCamera.lock();
		mIsLocked = true;
	}
	
	public void unlock(){
		// unlock the camera so that the MediaRecorder can use it
		// the camera.unlock() method disconnects your camera from the media recorder.
		if(mCamera != null){
			mCamera.unlock();
		}
		// The flag is cleared even when no camera is open.
		mIsLocked = false;
	}
	
	public boolean isLocked() {
		// Reports the tracked flag and does not query the camera.
		return mIsLocked;
	}

	public void reconnect() {
		try {
			mCamera.reconnect();
			// The flag is set only if reconnect did not throw IOException.
			mIsLocked = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
