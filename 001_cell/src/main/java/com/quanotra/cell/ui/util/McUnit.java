package com.quanotra.cell.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Convert unit from MCML to pixel.
 *
 */
public class McUnit {
    private DisplayMetrics mMetrics;

    /**
     * Types of unit, a combine of pixel, dpi or sizes.
     * @see McUnit#toInch
     */
    public enum TYPE {
        px, pixel, // pixel
        dp, dip, // density-independent pixel
        pt, point, // point
        in, inch, // inch
        mm, // millimeter
        cm, // centimeter
        sp; // font size

        public TYPE get(String name) {
            return valueOf(name.toLowerCase());
        }
    }

    /**
     * Constructor of McUnit.
     *
     * @param context The application context
     */
    public McUnit(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Convert size and unit to pixel.
     *
     * @param type The unit type
     * @param size The unit size
     * @return The pixel size
     */
    public int toPixel(TYPE type, float size) {
        // Zero or negative sizes always give 0 pixels, whatever the unit.
        if (size <= 0f) {
            return 0;
        }
        if (type == TYPE.px || type == TYPE.pixel) {
            // Pixel sizes are truncated toward zero, while other units are rounded after scaling,
            // so 2.7px gives 2 but a converted 2.7 gives 3.
            return (int) size;
        }
        // Every other unit goes through inches and the screen density, for example 160dp on a 320
        // dpi screen is 1 inch and 320 pixels.
        return Math.round(toInch(type, size) * mMetrics.densityDpi);
    }

    /**
     * Combine unit and size to calculate the pixel.
     * <p>{@code value} contains unit and size, for example, 2px or 2.2pixel
     *
     * @param value Size combined with unit
     * @return The pixel size
     */
    public int toPixel(String value) {
        boolean hasUnitEnd = false;
        boolean hasUnitBegin = false;
        float size = 0;
        TYPE type = TYPE.px;
        StringBuilder sb = new StringBuilder();
        StringBuilder sbType = new StringBuilder();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            // Letters are collected as the unit only until digits follow them, so in "2px3" the
            // trailing 3 is still part of the number, and any later letters are dropped.
            if (Character.isLetter(ch) && !hasUnitEnd) {
                if (sb.length() > 0) {
                    hasUnitBegin = true;
                }
                sbType.append(ch);
            } else if (Character.isDigit(ch) || ch == '.' || (ch == ',' && !hasUnitBegin)) {
                if (sbType.length() > 0) {
                    hasUnitEnd = true;
                }
                sb.append(ch);
            }
        }
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        try {
            // On a parse failure, size stays 0 and the result is 0 pixels; on an unknown unit,
            // type stays px with the parsed size.
            size = nf.parse(sb.toString()).floatValue();
            type = type.get(sbType.length() == 0 ? "px" : sbType.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return toPixel(type, size);
    }

    /*
        Converts a size in the given unit to inches.
        in and inch are returned unchanged.
    */
    private float toInch(TYPE type, float size) {
        float value = size;
        switch (type) {
            case dp:
            case dip:
                // dp is based on a 160 DPI screen
                value = size / 160f;
                break;
            case pt:
            case point:
                // 1 pt is 1/72 inch
                value = size * 0.013888889f;
                break;
            case mm:
                // For example 25.4mm is about 1 inch, and 2.54cm below is the same inch.
                value = size * 0.03937008f;
                break;
            case cm:
                value = size * 0.39370078f;
                break;
            case sp:
                value = size * mMetrics.scaledDensity / mMetrics.densityDpi;
                break;
        }
        return value;
    }
}
