/*
 * Shows a camera preview whose camera is a zbar scanner, with a viewfinder rectangle drawn over
 * it, and starts or stops scanning when told to by broadcast. init must run first: it opens the
 * scanner, makes it the base class camera, and adds the preview and the viewfinder, which onLayout
 * and onDetachedFromWindow then use. On each layout change the viewfinder rect is rebuilt and
 * passed to the scanner with the view size. The receiver is registered in the constructor, dropped
 * on detach and registered again on the next attach.
 */
package com.quanotra.cell.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.McZbarScanner;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.util.McConvert;

public class McCameraScannerPreviewLayout extends McCameraPreviewLayout {

	McZbarScanner mScanner;
	/**
	 * Default viewfinder position and size in pixels; applyProperty replaces all four from
	 * mProperty, and onLayout recomputes width and height.
	 */
	private int mViewfinderLeft = 312;
	private int mViewfinderTop = 50;
	private int mViewfinderWidth  = 400;
	private int mViewfinderHeight  = 300;
	
	/**
	 * Keeps the receiver from being registered twice, and from being unregistered when it is not
	 * registered.
	 */
	private boolean mReceiverRegistered;
	
	public McCameraScannerPreviewLayout(Context context){
		
		super(context);
		
		registBroadcastReceiver(context);
	}

	private void registBroadcastReceiver(Context context) {
		IntentFilter filterSend = new IntentFilter();
		filterSend.addAction("com.cell.device.bcr");
		// Only senders holding Manifest.permission.BCR can deliver this action, and a null handler
		// runs onReceive on the main thread.
		context.registerReceiver(bcrBroadcatReceiver, filterSend, Manifest.permission.BCR, null);
		mReceiverRegistered = true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mReceiverRegistered) {
			registBroadcastReceiver(mContext);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Needs mScanner, which only init sets.
		mScanner.unregistReceiver();
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(bcrBroadcatReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}
	
	private BroadcastReceiver bcrBroadcatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when key is "Command", Name is "zbar" and the Command URI has a non-empty
			// scan value; a value McConvert.toBoolean reads as true starts scanning, and any other
			// value stops it.
			if (intent.getAction().equals("com.cell.device.bcr"))
			{
				String key = intent.getStringExtra("key");
				if (key.equals("Command"))
				{
					String name = intent.getStringExtra("Name");
					if (name.equals("zbar"))
					{
						McBcrUri uri = new McBcrUri(intent.getStringExtra("Command"));
						String scan = uri.getString("scan");
						if (scan != null && !scan.isEmpty())
						{
							if (McConvert.toBoolean(scan))
							{
								scan();
							}
							else
							{
								stop();
							}
						}
					}
				}
			}
		}
	};
	
	public void scan()
	{
		mScanner.scan();
	}
	
	public void stop()
	{
		mScanner.stop();
	}
	
	@Override
	public void init() 
	{
		mScanner = new McZbarScanner(mContext); 
		mScanner.open();
		// The scanner doubles as the camera, so it must be assigned before the preview is given
		// it.
		mCamera = mScanner; 
		addPreview();
		mPreview.setCamera(mCamera);
		addViewfinderView();
	}
	
	private McScannerViewfinder viewFinder;
	
	private void addViewfinderView() 
	{
		viewFinder = new McScannerViewfinder(mContext);
		
		// The viewfinder is created even when hidden, because onLayout reads its rect.
		if (mProperty.showViewfinder)
			addView(viewFinder);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		
		if (changed == true)
		{
			// -1 means fill the layout, so viewFinderWidth -1 on an 800-pixel-wide layout gives a
			// width of 800.
			mViewfinderWidth = mProperty.viewFinderWidth == -1 ? getWidth() : mProperty.viewFinderWidth;
			mViewfinderHeight  = mProperty.viewFinderHeight == -1 ? getHeight() : mProperty.viewFinderHeight;
			setViewFinder(mViewfinderLeft, mViewfinderTop, mViewfinderWidth, mViewfinderHeight);
			mScanner.setViewFinder(getWidth(), getHeight(), viewFinder.getViewfinderRect());
		}
	}
	
	public void setViewFinder(int left, int top, int width, int height) {
		// Right and bottom come from the origin plus the size, so the defaults give Rect(312, 50,
		// 712, 350).
		viewFinder.setFinder(new Rect(left, top, left + width, top + height));
	}
	
	@Override
	public void applyProperty() 
	{
		super.applyProperty();
		mViewfinderLeft = mProperty.viewFinderLeft;
		mViewfinderTop = mProperty.viewFinderTop;
		// Before the first layout getWidth() is 0, so a -1 size only takes effect when onLayout
		// recomputes it.
		mViewfinderWidth = mProperty.viewFinderWidth == -1 ? getWidth() : mProperty.viewFinderWidth;
		mViewfinderHeight  = mProperty.viewFinderHeight == -1 ? getHeight() : mProperty.viewFinderHeight;
	}
}
