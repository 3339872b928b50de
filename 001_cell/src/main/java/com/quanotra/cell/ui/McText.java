/*
 * A TextView control that lays itself out from an McProperty store and, when its text property
 * names a variable or is null, takes its text from barcode-reader broadcasts. applyProperty turns
 * the stored properties into layout params, padding, background, colors, size limits, font and
 * shadow; its setText step builds the McVariable and may register the receiver. The receiver is
 * unregistered on detach and registered again when the window regains focus, but only for a real
 * variable. Each broadcast carries a status and, after a scan, a barcode; the variable name
 * ("value", "type" or "length") picks which barcode field or which status message is shown,
 * optionally through the format property.
 */
package com.quanotra.cell.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.shell.McVariable;
import com.quanotra.cell.util.McConvert;

public class McText extends TextView implements MiControl {

	/**
	 * Kept because the receiver is registered on, and unregistered from, the context given to the
	 * constructor.
	 */
	private Context mContext;
	private McProperty mProperty;
	/**
	 * Stays null until applyProperty runs setText, so the focus handler and
	 * registBroadcastReceiver check for null; the receiver reads it unchecked because it is only
	 * registered after this is set.
	 */
	private McVariable mVariable;

	public McText(Context context) {
		super(context);
		mContext = context;
		create(context);
	}	
	
	private void create(Context context) {
		mProperty = new McProperty(context);		
		setDefault();	
	}
	
	/**
	 * Method triggered when controller is removed from UI
	 */
	@Override
	protected void onDetachedFromWindow() {

		try {
			// Android throws IllegalArgumentException when the receiver was never registered, as
			// for plain literal text; it is swallowed so super.onDetachedFromWindow still runs.
			mContext.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}

		super.onDetachedFromWindow();
	}
	
	/**
	 * Registers the receiver again when the window regains focus, so the variable stays in sync.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// A null text property also registers in setText, but isVariable decides here, so that
		// case is not registered again on focus.
		if (mVariable != null && mVariable.isVariable() && hasWindowFocus) {
			registBroadcastReceiver();
		}
		
		super.onWindowFocusChanged(hasWindowFocus);
	}		
	
	private void registBroadcastReceiver() {
		
		if(mVariable == null) return;
		
		IntentFilter mIntentFilter = new IntentFilter();
		// Only the bcr module adds an action; any other module registers with a filter that has no
		// action.
		switch(mVariable.getModule()) {
		case bcr:
			mIntentFilter.addAction("com.cell.device.bcr");
			break;
		default:
			break;
		}
		
		// The permission argument limits delivery to senders holding Manifest.permission.BCR.
		mContext.registerReceiver(broadcastReceiver, mIntentFilter, Manifest.permission.BCR, null);
	}
	
	
	@Override
	public void setProperty(String key, String value) {
		mProperty.set(key, value);		
	}
	
	@Override
	public void setProperty(String prop) {
		mProperty.set(prop);
	}
	
	@Override
	public void applyProperty() {
		
		// RelativeLayout params are built, with width and height defaulting to WRAP_CONTENT from
		// setDefault unless the properties override them.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mProperty.width, mProperty.height);
		mLayoutParams.setMargins(mProperty.marginLeft, mProperty.marginTop, mProperty.marginRight, mProperty.marginBottom);
		setLayoutParams(mLayoutParams);		
		
		// Calls the private no-argument overload, which creates mVariable and decides between
		// literal text and broadcast-driven text.
		setText();
		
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
			
			// A StateListDrawable with an empty state set matches every state, so the bitmap shows
			// in all states and replaces the background color set above.
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[]{}, mProperty.backgroundBitmap);
			setBackgroundDrawable(stateList);	
		} 

		
		setTextColor(mProperty.foregroundColor);

		
		// Each limit is applied only when positive; zero or a negative value leaves the TextView
		// default in place.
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

	private void setText() {
		
		// The default text stays on screen until the first broadcast replaces it.
		String strText = mProperty.defaultText;
		
		//if the text is a variable, this controller will receive its value from the broadcast receiver.
		mVariable =  new McVariable(mContext, mProperty.text);
		// A null text property is handled like a variable: the default text is shown and updates
		// come from broadcasts.
		if(mVariable.isVariable() || mProperty.text == null) {
			// get value from broadcast, first time show default text. 
			registBroadcastReceiver();
		} else {
			strText = mProperty.text;
		}		
		
		super.setText(strText);
	}
	
	public void setShadow(float radius, float dx, float dy, int shadowColor) {
		setShadowLayer(radius, dx, dy, shadowColor);
	}	

	@Override
	public View getView() {
		return this;
	}
	
	/**
	 * Both sizes default to WRAP_CONTENT so applyProperty has valid layout params even when no
	 * size property is set.
	 */
	private void setDefault() {
		// user can set property in xml file, but default value is required.
		mProperty.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mProperty.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		// this must be set when textview is used for showing multi-lines text.
		setMovementMethod(ArrowKeyMovementMethod.getInstance());		
	}

	@Override
	public McProperty getProperty() {
		return mProperty;
	}
	
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
				
			if(action.equals("com.cell.device.bcr")) {
				
				intent.getStringExtra("Name");
				// If an intent has no status, it is handled as Status_Ready.
				int state = intent.getIntExtra("Status", McBcrMessage.Status_Ready);
				
				if(state == McBcrMessage.Status_Scanned) {
					
					McBarcodeValue barcode = (McBarcodeValue) intent.getSerializableExtra("Value");
					if(barcode == null) {
						return;
					}
						
					// With format "Code: %s", the converted barcode value is placed into the
					// format; with no format, the converted value is shown as it is.
					if(mVariable.getVariable().equals("value")) {
						String value = barcode.getValue();
						if(mProperty.format != null && !mProperty.format.isEmpty()){
							setText(String.format(mProperty.format, McConvert.toJavaString(value)));
						} else {
							setText(McConvert.toJavaString(value));
						}
					} else if(mVariable.getVariable().equals("type")) {
						if(mProperty.format != null && !mProperty.format.isEmpty()){
							setText(String.format(mProperty.format, barcode.getType().nameof(mContext)));
						} else {
							setText(barcode.getType().nameof(mContext));
						}
						
					} else if(mVariable.getVariable().equals("length")) {
						if(mProperty.format != null && !mProperty.format.isEmpty()){
							// For example, with format "Len=%d" and a 12-character barcode, the
							// text becomes "Len=12"; with no format, it becomes "12".
							setText(String.format(mProperty.format, barcode.length()));
						} else {
							setText(String.format("%d", barcode.length()));
						}
					}
					
				} else if(state == McBcrMessage.Status_ScanStopped) {
					
					// A stopped scan shows prompts for "type" and "length" and clears every other
					// variable, "value" included.
					if(mVariable.getVariable().equals("type")) {
						setText("Ready to scan.");
					}else if(mVariable.getVariable().equals("length")) {
						setText("Press button to read a barcode.");					
					}else {
						setText("");
					}
						
				} else if(state == McBcrMessage.Status_Reading) {
					
						if (mVariable.getVariable().equals("type")) {
							setText("Scanning Now");
						}else {
							setText("");
						}
						
					} else if(state == McBcrMessage.Status_NotReady) {
						
						if (mVariable.getVariable().equals("type")) {
							setText("Barcode Reader");
						}else if(mVariable.getVariable().equals("length")) {
							setText("is not ready");	
						}else {
							setText("");
						}
						
					}
				else if(state == McBcrMessage.Status_Ready) {
					
					// Unlike the stopped state, Ready leaves a "value"-bound control untouched, so
					// the last scanned value stays visible.
					if(mVariable.getVariable().equals("type")) {
						setText("Ready to scan.");
					} else if(mVariable.getVariable().equals("length")) {
						setText("Press button to read a barcode.");
					} else if(mVariable.getVariable().equals("value")) {
						// keep the last read value
					} else {
						setText("");
					}					
				}
				else if(state == McBcrMessage.Status_ReadingContinuous) {
					
					if(mVariable.getVariable().equals("type")) {
						setText("Scanning Now");
					} else if(mVariable.getVariable().equals("value")) {
						// keep the last read value
					} else {
						setText("");
					}					
				}
				else if(state == McBcrMessage.Status_FirmwareNotMatch) {
					
					// A firmware mismatch shows the same texts as Ready.
					if(mVariable.getVariable().equals("type")) {
						setText("Ready to scan.");
					}else if(mVariable.getVariable().equals("length")) {
						setText("Press button to read a barcode.");					
					}else if(mVariable.getVariable().equals("value")) {
						// keep the last read value
					} else {
						setText("");
					}
						
				}
					
			}
		}
	};	
	

}
