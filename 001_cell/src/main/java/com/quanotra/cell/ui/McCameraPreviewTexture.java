/*
 * Creates a TextureView and listens for its surface texture. When the texture becomes available,
 * the class sizes the preview, points the camera at the texture, starts the preview and unlocks
 * the camera; size changes repeat only the sizing. initPreview picks the camera orientation from
 * the display rotation and scales the texture view along one axis so the preview keeps the
 * camera's aspect ratio. Callers place the view from getTextureView into their own layout.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.quanotra.cell.device.McCamera;

public class McCameraPreviewTexture extends SurfaceTexture implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
	private TextureView mTextureView;
	private McCamera mCamera;
	private Context mContext;
	
	public McCameraPreviewTexture(Context context, McCamera camera) {
		super(0);
		
		mContext = context;
		
        mCamera = camera;
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
    }
	
	/*
	 * Returns the TextureView that shows the camera preview
	 */
	public TextureView getTextureView() {
		return mTextureView;
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.e("McCameraPreviewTexture", "Texture available");
		initPreview(surface, width, height);

		mCamera.setPreviewTexture(surface);
    	mCamera.startPreview();
    	mCamera.unlock();
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.e("McCameraPreviewTexture", "Texture destroyed");
		// Returning false tells the TextureView not to release the surface texture itself.
		return false;
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		initPreview(surface, width, height);
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		Log.e("McCameraPreviewTexture", "Texture updated");
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

	}
	
	private void initPreview(SurfaceTexture surface, int width, int height) {
		
		mCamera.setPreviewTexture(surface);
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size previewSize = parameters.getPreviewSize();//default preview size
		
    	// The ratio is always at least 1, taking the longer side over the shorter; for example,
    	// 1080x1920 gives about 1.778.
    	float ratioSurface = (width > height) ? (float)width/height : (float)height/width;
    	float ratioPreview = (float) previewSize.width/previewSize.height;

    	int scaledWidth = 0;
    	int scaledHeight = 0;
    	float scaleX = 1.0f, scaleY = 1.0f;
    	boolean isPortrait = false;
    	
        if(previewSize != null){
        	Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	parameters.setPreviewSize(previewSize.width, previewSize.height);
        	
        	// Rotations 0 and 180 count as portrait, with camera orientation 90 or 270; rotations
        	// 90 and 270 count as landscape, with camera orientation 0 or 180.
        	if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
        		// portrait readjust
        		mCamera.setOrientation((display.getRotation() == Surface.ROTATION_0)? 90 : 270);
       			isPortrait = true;		       		
	        }
        	else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
        		// landscape readjust
	        	mCamera.setOrientation((display.getRotation() == Surface.ROTATION_90)? 0 : 180);
	        	isPortrait = false;
	        }
        	
	    	// Portrait 1080x1920 (1.778) with a 1920x1000 preview (1.92): scaledHeight is 1.92 ×
	    	// 1080 = 2073, so scaleY is about 1.08.
	    	if (isPortrait && ratioPreview > ratioSurface) {
	    		scaledWidth = width;
	    		scaledHeight = (int) ((float)previewSize.width/previewSize.height*width); 
	    		scaleY = (float) scaledHeight/height;
    		}
    		else if (isPortrait && ratioPreview < ratioSurface) {
    			// Portrait 1080x1920 with a 1600x1200 preview (1.333): scaledWidth is 1920 / 1.333
    			// = 1440, so scaleX is 1440 / 1080 = 1.333.
    			scaledWidth = (int) (height/((float)previewSize.width/previewSize.height));
    			scaledHeight = height;
    			scaleX = (float)scaledWidth/width;
    		}
    		else if (!isPortrait && ratioPreview < ratioSurface) {
    			scaledWidth = width;
    			// Landscape 1920x1080 with a 1600x1200 preview: scaledHeight is 1920 / 1.333 =
    			// 1440, so scaleY is 1.333.
    			scaledHeight = (int) (width/((float)previewSize.width/previewSize.height));
    			scaleY = (float) scaledHeight/height;
    		}
    		else if (!isPortrait && ratioPreview > ratioSurface) {
    			scaledWidth = (int) ((float)previewSize.width/previewSize.height*width);
    			scaledHeight = height;
    			scaleX = (float)scaledWidth/width;
    		}
        	
    		// When the two ratios are equal, no branch matches and both scales stay 1; the
    		// parameters are written back with the same preview size.
    		mCamera.setParameters(parameters);
    	}
    	
        /* scale the texture view so the preview keeps its aspect ratio */
        Matrix matrix = new Matrix();
        // setScale pivots at the view's top-left, so the stretched axis extends past the right or
        // bottom edge.
        matrix.setScale(scaleX, scaleY);
        mTextureView.setTransform(matrix);
	}
}
