/*
 * Contract for controls that collect property values, apply them on request and expose their view.
 */
package com.quanotra.cell.ui;

import android.view.View;

public interface MiControl {
	
	public void setProperty(String name, String value);
	public void setProperty(String properties);
	public void applyProperty();
	
	public McProperty getProperty();
	public View getView();

}
