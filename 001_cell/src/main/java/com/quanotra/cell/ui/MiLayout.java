package com.quanotra.cell.ui;

import android.view.View;

/**
 * Interface of layout for UI components.
 *
 */
public interface MiLayout {
    /**
     * Get the Android View object
     *
     */
    public View getView();

    /**
     * Set the UI attributes
     *
     * @param name : Attribute name defined in MCML
     * @param value : Attribute value defined in MCML
     */
    public void setProperty(String name, String value);

    /**
     * Apply properties to UI controls
     *
     */
    public void applyProperty();

    /**
     * Add the control to the layout
     *
     * @param child : The control which want to add
     */
    public void add(McControl child);

    /**
     * Add the layout to the parent layout
     *
     * @param child : The layout which want to add
     */
    public void add(McLayout child);

    /**
     * Get the orientation of the layout
     *
     * @return int : Orientation of layout. Can be vertical or horizontal
     */
    public int getOrientation();
}
