/*
 * Decides whether the length of barcode data is acceptable. A min/max range is checked first, and
 * then lists of allowed and disallowed lengths are checked. setLength parses either "min~max" or a
 * list split by McConvert.CSVtoStringArray, where a positive entry allows a length and a negative
 * entry disallows it.
 */
package com.quanotra.cell.device.bcr.utility;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.quanotra.cell.util.McConvert;

import java.util.ArrayList;

public class McBcrLength
{
    private int minLength = 1;
    private int maxLength = Integer.MAX_VALUE;

    private ArrayList<Integer> allowedLengths = new ArrayList<>();
    private ArrayList<Integer> disallowedLengths = new ArrayList<>();

    public boolean allowed(String value)
    {
        // Null or empty text is never allowed, even when minLength is 0 or less.
        return Strings.isNullOrEmpty(value) ? false : allowed(value.length());
    }

    public boolean allowed(int length)
    {
        // The range comes first: with min 4, max 10 and allowed [12], a length of 12 gives false.
        // Inside the range, an allowed entry gives true, a disallowed entry gives false, and any
        // other length gives true, so listing allowed lengths does not exclude unlisted ones.
        if (length < minLength || length > maxLength)
            return false;
        else if (allowedLengths.size() > 0 && allowedLengths.contains(length))
            return true;
        else if (disallowedLengths.contains(length))
            return false;
        else
            return true;
    }

    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setLength(String value)
    {
        // Both lists are cleared on every call, even for empty input or a range, while the range
        // from earlier calls is kept.
        allowedLengths.clear();
        disallowedLengths.clear();
        if (value == null || value.isEmpty())
        {
            return;
        }
        else if (value.contains("~"))
        {
            int symbolPos = value.indexOf('~');

            int minLength = this.minLength;
            int maxLength = this.maxLength;

            String d = value.substring(0, symbolPos).trim();
            if (!d.isEmpty())
            {
                minLength = McConvert.toInt(d);
                // A bound below 1 returns before either field changes, so only the cleared lists
                // take effect.
                if (minLength < 1)
                    return;
            }

            d = value.substring(symbolPos + 1, value.length()).trim();
            if (!d.isEmpty())
            {
                maxLength = McConvert.toInt(d);
                if (maxLength < 1)
                    return;
            }

            // "20~5" is swapped to min 5 and max 20. "~8" keeps the current min only if it is at
            // most 8; with a current min of 10, the range becomes 8 to 10.
            this.minLength = Math.min(minLength, maxLength);
            this.maxLength = Math.max(minLength, maxLength);
        }
        else
        {
            for(String e : McConvert.CSVtoStringArray(value))
            {
                int len = McConvert.toInt(e);
                if (len > 0)
                {
                    // Later entries override earlier ones, so "-5,5" leaves 5 allowed; boxing to
                    // Integer picks remove(Object), where remove(int) would remove by index.
                    if (disallowedLengths.contains(len))
                        disallowedLengths.remove(Integer.valueOf(len));
                    allowedLengths.add(len);
                }
                else if (len < 0)
                {
                    len = Math.abs(len);
                    if (allowedLengths.contains(len))
                        allowedLengths.remove(Integer.valueOf(len));
                    disallowedLengths.add(len);
                }
            }
        }
    }
}
