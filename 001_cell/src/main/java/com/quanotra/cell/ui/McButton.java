/*
 * A button whose size, margins, text, background, colors, font and shadow come from a McProperty.
 * setProperty calls fill the McProperty, and applyProperty pushes it to the view in one pass, so
 * properties set later need another applyProperty call. A click runs the property's action. The
 * button also listens for barcode reader broadcasts, and when its property name is "Scan" it
 * enables or disables itself to match the reader status.
 */
package com.quanotra.cell.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBcrConnection;

public class McButton extends Button implements MiControl {
	
    protected McProperty mProperty;
    
    public McButton(Context context) {
        super(context);
        // create uses only its argument, so it can run before mContext is assigned.
        create(context);
        mContext = context;
    	mBcrConnection = new McBcrConnection(mContext);
    	registBroadcastReceiver(mContext);
    }
    
    protected void create(Context context) {
    	setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAction();
			}
		});
    	
    	mProperty = new McProperty(context);
    	// Fresh properties default to wrap_content in both directions before any setProperty call.
    	setDefault();
    }
    
    private void doAction() {
    	mProperty.action.exec();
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
    	// New layout parameters are built on each call and replace any earlier ones.
    	RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mProperty.width, mProperty.height);
    	mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop, mProperty.marginRight, mProperty.marginBottom);
    	setLayoutParams(mLayoutParams);
    	
    	setEnabled(mProperty.enabled);
    	setText(mProperty.text);
    	setPadding(mProperty.paddingLeft, mProperty.paddingTop, mProperty.paddingRight, mProperty.paddingBottom);

    	// background properties
    	setBackgroundColor(mProperty.backgroundColor);
    	// The background color is set first; a bitmap or a state list replaces it, and the state
    	// list wins because it is applied last.
    	if (mProperty.backgroundBitmap != null) {
    		// enable gravity/tileMode feature, which is based on bitmapDrawable only
    		mProperty.backgroundBitmap.setGravity(mProperty.backgroundGravity);
    		if (mProperty.backgroundTileModeX != null) {
    			mProperty.backgroundBitmap.setTileModeX(mProperty.backgroundTileModeX);
    		}
    		if (mProperty.backgroundTileModeY != null) {
    			mProperty.backgroundBitmap.setTileModeY(mProperty.backgroundTileModeY);
    		}
    		setBackgroundDrawable(mProperty.backgroundBitmap);
    	}
    	if (mProperty.stateList != null) {
    		setBackgroundDrawable(mProperty.stateList);
    	}

    	// foreground
    	setTextColor(mProperty.foregroundColor);

    	// min/max height/width 
        if (mProperty.minHeight > 0) setMinimumHeight(mProperty.minHeight);
        // Zero or negative limits count as unset, so the view's own defaults stay in place.
        if (mProperty.maxHeight > 0) setMaxHeight(mProperty.maxHeight);
        if (mProperty.minWidth > 0) setMinimumWidth(mProperty.minWidth);
        if (mProperty.maxWidth > 0) setMaxWidth(mProperty.maxWidth);
    	
        // min/max lines
        if (mProperty.minLines > 0) setMinLines(mProperty.minLines);
        if (mProperty.maxLines > 0) setMaxLines(mProperty.maxLines);
        
        // gravity
        if (mProperty.gravity > 0) setGravity(mProperty.gravity);
        
        // typeface manager
        setTypeface(mProperty.fontFace, mProperty.fontStyle);
        // setTextSize with a single float takes scaled pixels.
        if (mProperty.fontSize > 0.0f) setTextSize(mProperty.fontSize);

        // shadow
        setShadowLayer(mProperty.shadowRadius, mProperty.shadowDx, mProperty.shadowDy, mProperty.shadowColor);
   
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (mProperty.foregroundBitmap != null) {
    		// Drawn after super.onDraw, so the bitmap sits on top of the text at icon_x, icon_y in
    		// view pixels.
    		canvas.drawBitmap(mProperty.foregroundBitmap.getBitmap(), mProperty.icon_x, mProperty.icon_y, null);
    	}
    }
    
    public void  setShadow(float radius, float dx, float dy, int color) {
    	setShadowLayer(radius, dx, dy, color);
    }
	
	@Override
	public View getView() {
		return this;
	}
	
	protected void setDefault() {
    	// -2 is the LayoutParams value for wrap_content.
    	mProperty.width = -2;
    	mProperty.height = -2;
    }

	public McProperty getProperty() {
		return mProperty;
	}
	
	private Context mContext;
	private McBcrConnection mBcrConnection;
	private boolean mReceiverRegistered;

	private void registBroadcastReceiver(Context context) {
		IntentFilter filterSend =  new IntentFilter();
	    filterSend.addAction("com.cell.device.bcr");
	    // Delivery is limited to broadcasters that hold the BCR permission.
	    context.registerReceiver(bcrBroadcatReceiver, filterSend, Manifest.permission.BCR, null);
	    mReceiverRegistered = true;
	}
	
	// enables the "Scan" button according to the reader status
	private BroadcastReceiver bcrBroadcatReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cell.device.bcr")) {
				String key = intent.getStringExtra("key");
				// Only the button named "Scan" reacts.
				if (key.equals("Status") && "Scan".equals(mProperty.name)) {
					// A missing extra defaults to not ready, which disables the button.
					int	status = intent.getIntExtra("Status", McBcrMessage.Status_NotReady);
					switch(status) {
					// Any other status leaves the enabled state unchanged.
					case McBcrMessage.Status_Ready:
						setEnabled(true);
						break;
					case McBcrMessage.Status_NotReady:
						setEnabled(false);
						break;	
					}
				}
			} 
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching after a detach registers the receiver again, so attach and detach stay
		// paired.
		if (!mReceiverRegistered) {
			registBroadcastReceiver(mContext);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(bcrBroadcatReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}
}
