/*
 * Wraps one concrete widget chosen by a type tag and forwards every property call to it, so any
 * supported control can be built from a name string and styled from JSON. The widget is picked
 * once, in the constructor. setProperty and setStyle only record values. Nothing reaches the view
 * until applyProperty runs, and applyStyle calls it right after recording.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.view.View;

import com.quanotra.cell.util.McUri;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class McControl implements MiControl {

	protected View mView;
	protected Context mContext;
	protected String mID;
	
	/**
	 * Names given to the string constructor must match these constants exactly, including case.
	 */
	public enum TYPE
	{
		Text, 
		Button, 
		Shortcut,
		Image,
		BcrIlluminator;
		
		public static TYPE get(String type)
		{
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for null, so a bad type string makes the constructor fail.
			return valueOf(type);
		}
	}
	
	/**
	 * The delegate that stores properties and owns the view; it is assigned once, by
	 * createControl.
	 */
	private MiControl mControl;
	
	public McControl(Context context, TYPE type)
	{
		mContext = context;
		createControl(type);
	}
	
	public McControl(Context context, String type)
	{
		mContext = context;
		TYPE sType = TYPE.get(type);
		createControl(sType);
	}
	
	private void createControl(TYPE type)
	{
		switch(type)
		{
		case Text:
			mControl = new McText(mContext);
			break;
		case Button:
			mControl = new McButton(mContext);
			break;
		case Shortcut:
			mControl = new McShortcutButton(mContext);
			break;
		case Image:
			mControl = new McImage(mContext);
			break;
		case BcrIlluminator:
			mControl = new McBcrIlluminator(mContext);
			break;
		}
	}
	
	@Override
	public void setProperty(String key, String value) {
		mControl.setProperty(key, value);
	}

	@Override
	public void setProperty(String propertyUri) {
		// Each key in the URI becomes one setProperty call with its string value, in the order
		// getKeys returns the keys.
		McUri uri = new McUri(propertyUri);
		for(String key : uri.getKeys())
		{
			setProperty(key, uri.getString(key));
		}
	}

	@Override
	public void applyProperty() {
		mControl.applyProperty();
	}

	public void setStyle(JSONObject jsonStyle) 
	{
		for (Iterator<?> iterator = jsonStyle.keys(); iterator.hasNext();) 
		{
			String key = (String) iterator.next();
			try 
			{
				// A key whose value cannot be read is printed and skipped, and the loop goes on
				// with the remaining keys.
				setProperty(key, jsonStyle.getString(key));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void applyStyle(JSONObject jsonStyle)
	{
		// Values must be stored before applyProperty reads them, so the order of these two calls
		// matters.
		setStyle(jsonStyle);
		applyProperty();
	}

	@Override
	public View getView() {
		return mControl.getView();
	}

	@Override
	public McProperty getProperty() {
		return mControl.getProperty();
	}
}
