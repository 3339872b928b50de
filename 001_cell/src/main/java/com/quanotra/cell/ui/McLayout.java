/*
 * Wraps one layout widget picked by a type tag, forwarding property, child and orientation calls
 * to it so layouts can be nested and styled by name. applyStyle records every readable key of a
 * JSON object and then applies them all. Parents add the wrapped widget that getView returns.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.view.View;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class McLayout implements MiLayout {

	protected Context mContext;
	protected String mID;
	protected View mView;

	public enum TYPE {
		Linear, Relative, List, Table, Grid, CameraPreview, CameraScannerPreview;
		
		public static TYPE get(String value) {
			// valueOf is exact and case-sensitive, so an unknown name throws
			// IllegalArgumentException out of the constructor.
			return valueOf(value);
		}
		
	}

	private MiLayout mLayout;

	public McLayout(Context context, TYPE type) {
		mContext = context;
		createLayout(type);
	}

	public McLayout(Context context, String typeName) {
		mContext = context;
		TYPE type = TYPE.get(typeName);
		createLayout(type);
	}

	private void createLayout(TYPE type) {
		switch (type) {
		case Linear:
			mLayout = new McLinearLayout(mContext);
			break;
		case Relative:
			mLayout = new McRelativeLayout(mContext);
			break;
		case Grid:
			mLayout = new McGridLayout(mContext);
			break;
		case CameraPreview:
			mLayout = new McCameraPreviewLayout(mContext);
			break;
		case CameraScannerPreview:
			mLayout = new McCameraScannerPreviewLayout(mContext);
			break;
		}
	}

	public void applyStyle(JSONObject jsonStyle) {
		for (Iterator<?> iterator = jsonStyle.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			try {
				// A key whose value cannot be read is printed and skipped, and the remaining keys
				// are still set before applyProperty runs.
				setProperty(key, jsonStyle.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		applyProperty();
	}

	@Override
	public void setProperty(String key, String value) {
		mLayout.setProperty(key, value);
	}

	@Override
	public void applyProperty() {
		mLayout.applyProperty();
	}

	@Override
	public void add(McControl child) {
		// A null child is ignored rather than passed on.
		if (child != null)
			mLayout.add(child);
	}

	@Override
	public void add(McLayout child) {
		if (child != null)
			mLayout.add(child);
	}

	@Override
	public View getView() {
		// The wrapped widget, not this wrapper, is what a parent layout adds as its child.
		return mLayout.getView();
	}

	@Override
	public int getOrientation() {
		return mLayout.getOrientation();
	}

}
