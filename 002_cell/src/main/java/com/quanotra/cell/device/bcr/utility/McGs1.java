/*
 * Rewrites a raw GS1 element string so that each application identifier appears in parentheses. A
 * fixed table of ApplicationIdentifier entries gives each identifier's pattern, in which letters
 * stand for any digit, and the minimum and maximum length of the data that follows it. addBracket
 * walks the input from left to right and takes the first table entry whose pattern prefixes the
 * rest. It copies that identifier in brackets along with its data, then repeats; a group separator
 * (0x1D) ends a variable-length field early. isGs1 tells which barcode types carry this kind of
 * data.
 */
package com.quanotra.cell.device.bcr.utility;

import java.util.ArrayList;

public class McGs1 {
    /**
     * One table entry: the identifier pattern, the allowed length range of the data after it, a
     * numeric-only flag and a description.
     */
    public static class ApplicationIdentifier {
        private String mIdentifier = null;

        /**
         * Bounds on the data length after the identifier. For example, "10" allows 1 to 20
         * characters and "01" exactly 14.
         */
        private Integer mMinNumbers = null;
        private Integer mMaxNumbers = null;

        private String mDescription = null;
        private Boolean mIsNumericOnly = false;

        public ApplicationIdentifier(String ai, Integer minNumbers, Integer maxNumbers, Boolean isNumericOnly, String description) {
            mIdentifier = ai;
            mDescription = description;
            mMinNumbers = minNumbers;
            mMaxNumbers = maxNumbers;
            mIsNumericOnly = isNumericOnly;
        }

        /**
         * Returns false for null or for a value shorter than the pattern. Example: pattern "310y"
         * matches "3102000150" because '3', '1' and '0' agree and 'y' meets the digit '2'; it
         * fails on "3112..." at the third character.
         */
        public boolean startsWith(String value) {
            if (value == null || value.length() < mIdentifier.length()) {
                return false;
            }

            // Matches by prefix; a placeholder letter in the identifier matches any digit in the
            // value, every other character must appear literally.
            for (int i = 0; i < mIdentifier.length(); i++) {
                char c = mIdentifier.charAt(i);
                char v = value.charAt(i);
                if (Character.isLetter(c) ? !Character.isDigit(v) : c != v) {
                    return false;
                }
            }
            return true;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        /**
         * Also the number of input characters the identifier consumes, since each placeholder
         * letter stands for exactly one digit.
         */
        public int length() {
            return mIdentifier.length();
        }

        public Integer minNumbers() {
            return mMinNumbers;
        }

        public Integer maxNumbers() {
            return mMaxNumbers;
        }

        /**
         * Length of the optional tail beyond the minimum: 0 for fixed-length entries and 19 for
         * "10" (20 - 1). addBracket reads a tail only when this is positive.
         */
        public Integer availableNumbers() {
            return mMaxNumbers - mMinNumbers;
        }

        public boolean isNumericOnly() {
            return  mIsNumericOnly;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Searched in list order, and the first matching entry wins, so an earlier entry takes
     * precedence over any later pattern matching the same prefix. The list is built once, when the
     * class loads, by the instance initializer of an anonymous ArrayList subclass, which declares
     * serialVersionUID because ArrayList is Serializable.
     */
    private static ArrayList<ApplicationIdentifier> ApplicationIdentifiers = new ArrayList<ApplicationIdentifier>() {
        private static final long serialVersionUID = 1L;

        {
            add(new ApplicationIdentifier("00", 18, 18, true, "Serial Shipping Container Code(SSCC-18)"));
            add(new ApplicationIdentifier("01", 14, 14, true, "Shipping Container Code (SSC)"));
            add(new ApplicationIdentifier("02", 14, 14, true, "Number of containers"));

            add(new ApplicationIdentifier("10", 1, 20, false, "Batch Number"));
            add(new ApplicationIdentifier("11", 6, 6, true, "Production Date"));
            add(new ApplicationIdentifier("13", 6, 6, true, "Packaging Date"));
            add(new ApplicationIdentifier("15", 6, 6, true, "Sell by Date (Quality Control)"));
            add(new ApplicationIdentifier("17", 6, 6, true, "Expiration Date"));

            add(new ApplicationIdentifier("20", 2, 2, true, "Product Variant"));
            add(new ApplicationIdentifier("21", 1, 20, false, "Serial Number"));
            add(new ApplicationIdentifier("22", 1, 29, false, "HIBCC Quantity, Date, Batch and Link"));
            // 'x' here and 'y' in the 3nny entries are placeholders. "23x" matches "23" followed
            // by any digit, and each 3nny entry takes one trailing digit of any value.
            add(new ApplicationIdentifier("23x", 1, 19, false, "Lot Number"));
            add(new ApplicationIdentifier("240", 1, 30, false, "Additional Product Identification"));
            add(new ApplicationIdentifier("250", 1, 30, false, "Second Serial Number"));

            add(new ApplicationIdentifier("310y", 6, 6, true, "Product Net Weight in kg"));
            add(new ApplicationIdentifier("311y", 6, 6, true, "Product Length/1st Dimension, in meters"));
            add(new ApplicationIdentifier("312y", 6, 6, true, "Product Width/Diameter/2nd Dimension, in meters"));
            add(new ApplicationIdentifier("313y", 6, 6, true, "Product Depth/Thickness/3rd Dimension, in meters"));
            add(new ApplicationIdentifier("314y", 6, 6, true, "Product Area, in square meters"));
            add(new ApplicationIdentifier("315y", 6, 6, true, "Product Volume, in liters"));
            add(new ApplicationIdentifier("316y", 6, 6, true, "product Volume, in cubic meters"));

            add(new ApplicationIdentifier("320y", 6, 6, true, "Product Net Weight, in pounds"));
            add(new ApplicationIdentifier("321y", 6, 6, true, "Product Length/1st Dimension, in inches"));
            add(new ApplicationIdentifier("322y", 6, 6, true, "Product Length/1st Dimension, in feet"));
            add(new ApplicationIdentifier("323y", 6, 6, true, "Product Length/1st Dimension, in yards"));
            add(new ApplicationIdentifier("324y", 6, 6, true, "Product Width/Diameter/2nd Dimension, in inches"));
            add(new ApplicationIdentifier("325y", 6, 6, true, "Product Width/Diameter/2nd Dimension, in feet"));
            add(new ApplicationIdentifier("326y", 6, 6, true, "Product Width/Diameter/2nd Dimension, in yards"));
            add(new ApplicationIdentifier("327y", 6, 6, true, "Product Depth/Thickness/3rd Dimension, in inches"));
            add(new ApplicationIdentifier("328y", 6, 6, true, "Product Depth/Thickness/3rd Dimension, in feet"));
            add(new ApplicationIdentifier("329y", 6, 6, true, "Product Depth/Thickness/3rd Dimension, in yards"));

            add(new ApplicationIdentifier("330y", 6, 6, true, "Container Gross Weight (Kg)"));
            add(new ApplicationIdentifier("331y", 6, 6, true, "Container Length/1st Dimension (Meters)"));
            add(new ApplicationIdentifier("332y", 6, 6, true, "Container Width/Diameter/2nd Dimension (Meters)"));
            add(new ApplicationIdentifier("333y", 6, 6, true, "Container Depth/Thickness/3rd Dimension (Meters)"));
            add(new ApplicationIdentifier("334y", 6, 6, true, "Container Area (Square Meters)"));
            add(new ApplicationIdentifier("335y", 6, 6, true, "Container Gross Volume (Liters)"));
            add(new ApplicationIdentifier("336y", 6, 6, true, "Container Gross Volume (Cubic Meters)"));

            add(new ApplicationIdentifier("340y", 6, 6, true, "Container Gross Weight (Pounds)"));
            add(new ApplicationIdentifier("341y", 6, 6, true, "Container Length/1st Dimension, in inches"));
            add(new ApplicationIdentifier("342y", 6, 6, true, "Container Length/1st Dimension, in feet"));
            add(new ApplicationIdentifier("343y", 6, 6, true, "Container Length/1st Dimension in, in yards"));
            add(new ApplicationIdentifier("344y", 6, 6, true, "Container Width/Diamater/2nd Dimension, in inches"));
            add(new ApplicationIdentifier("345y", 6, 6, true, "Container Width/Diameter/2nd Dimension, in feet"));
            add(new ApplicationIdentifier("346y", 6, 6, true, "Container Width/Diameter/2nd Dimension, in yards"));
            add(new ApplicationIdentifier("347y", 6, 6, true, "Container Depth/Thickness/Height/3rd Dimension, in inches"));
            add(new ApplicationIdentifier("348y", 6, 6, true, "Container Depth/Thickness/Height/3rd Dimension, in feet"));
            add(new ApplicationIdentifier("349y", 6, 6, true, "Container Depth/Thickness/Height/3rd Dimension, in yards"));

            add(new ApplicationIdentifier("350y", 6, 6, true, "Product Area (Square Inches)"));
            add(new ApplicationIdentifier("351y", 6, 6, true, "Product Area (Square Feet)"));
            add(new ApplicationIdentifier("352y", 6, 6, true, "Product Area (Square Yards)"));
            add(new ApplicationIdentifier("353y", 6, 6, true, "Container Area (Square Inches)"));
            add(new ApplicationIdentifier("354y", 6, 6, true, "Container Area (Square Feet)"));
            add(new ApplicationIdentifier("355y", 6, 6, true, "Container Area (Suqare Yards)"));
            add(new ApplicationIdentifier("356y", 6, 6, true, "Net Weight (Troy Ounces)"));

            add(new ApplicationIdentifier("360y", 6, 6, true, "Product Volume (Quarts)"));
            add(new ApplicationIdentifier("361y", 6, 6, true, "Product Volume (Gallons)"));
            add(new ApplicationIdentifier("362y", 6, 6, true, "Container Gross Volume (Quarts)"));
            add(new ApplicationIdentifier("363y", 6, 6, true, "Container Gross Volume (Gallons)"));
            add(new ApplicationIdentifier("364y", 6, 6, true, "Product Volume (Cubic Inches)"));
            add(new ApplicationIdentifier("365y", 6, 6, true, "Product Volume (Cubic Feet)"));
            add(new ApplicationIdentifier("366y", 6, 6, true, "Product Volume (Cubic Yards)"));
            add(new ApplicationIdentifier("367y", 6, 6, true, "Container Gross Volume (Cubic Inches)"));
            add(new ApplicationIdentifier("368y", 6, 6, true, "Container Gross Volume (Cubic Feet)"));
            add(new ApplicationIdentifier("369y", 6, 6, true, "Container Gross Volume (Cubic Yards)"));

            add(new ApplicationIdentifier("37", 1, 8, true, "Number of Units Contained"));

            add(new ApplicationIdentifier("400", 1, 29, false, "Customer Purchase Order Number"));
            add(new ApplicationIdentifier("410", 13, 13, true, "Ship To/Deliver To Location Code (EAN13 or DUNS code)"));
            add(new ApplicationIdentifier("411", 13, 13, true, "Bill To/Invoice Location Code (EAN13 or DUNS code)"));
            add(new ApplicationIdentifier("412", 13, 13, true, "Purchase From Location Code (EAN13 or DUNS code)"));
            add(new ApplicationIdentifier("420", 1, 9, false, "Ship To/Deliver To Postal Code (Single Postal Authority)"));
            add(new ApplicationIdentifier("421", 4, 12, false, "Ship To/Deliver To Postal Code (Multiple Postal Authority)"));

            add(new ApplicationIdentifier("8001", 14, 14, true, "Roll Products – Width/Length/Core Diameter"));
            add(new ApplicationIdentifier("8002", 1, 20, false, "Electronic Serial Number (ESN) for Cellular Phone"));
            add(new ApplicationIdentifier("8003", 17, 30, false, "UPC/EAN Number and Serial Number of Returnable Asset"));
            add(new ApplicationIdentifier("8004", 1, 30, false, "U8004 PC/EAN Serial Identification"));
            add(new ApplicationIdentifier("8005", 6, 6, true, "Price per Unit of Measure"));
            add(new ApplicationIdentifier("8100", 6, 6, true, "Coupon Extended Code: Number System and Offer"));
            add(new ApplicationIdentifier("8101", 10, 10, true, "8101 Coupon Extended Code: Number System, Offer, End of Offer"));
            add(new ApplicationIdentifier("8102", 2, 2, true, "Coupon Extended Code: Number System preceded by 0"));

            add(new ApplicationIdentifier("90", 1, 30, false, "Mutually Agreed Between Trading Partners"));
            add(new ApplicationIdentifier("91", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("92", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("93", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("94", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("95", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("96", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("97", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("98", 1, 30, false, "Company Internal Information"));
            add(new ApplicationIdentifier("99", 1, 30, false, "Company Internal Information"));
        }
    };

    /**
     * True only for the six listed GS1 types; every other type gives false.
     */
    static public boolean isGs1(BARCODE.TYPE type) {
        switch (type) {
            case EAN_128:
            case GS1_128:
            case GS1_DATABAR:
            case GS1_14:
            case GS1_DATABAR_LIMITED:
            case GS1_DATABAR_EXPANDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Example: "0109501101530003" + "17123456" + "10ABC" becomes
     * "(01)09501101530003(17)123456(10)ABC". Group separators that end a variable field stay in
     * the output. If a matched identifier is followed by fewer characters than its minimum, the
     * original value is returned unchanged: "0112345" gets "(01)" but only five of the fourteen
     * required digits, so "0112345" comes back. An empty input returns an empty string.
     */
    static public String addBracket(String value) {
        StringBuilder sb = new StringBuilder();

        int index = 0;
        String remained = value.substring(index);
        while (remained.length() > 0) {
            // Kept to detect a pass in which no identifier matched.
            int orgLength = remained.length();

            for (ApplicationIdentifier identifier : ApplicationIdentifiers) {
                if (!identifier.startsWith(remained)) {
                    continue;
                }

                // The bracketed text is copied from the input, so a placeholder letter shows up as
                // the actual digit, for example "(3103)".
                sb.append('(');
                sb.append(remained.substring(0, identifier.length()));
                sb.append(')');

                remained = remained.substring(identifier.length());

                // Gives up on the whole value and discards the output built so far rather than
                // emit a short field.
                if (remained.length() < identifier.minNumbers()) {
                    return value;
                }

                sb.append(remained.substring(0, identifier.minNumbers()));

                // First character of the mandatory data, taken before it is cut off. The check
                // above and a minimum of at least 1 in every table entry guarantee it exists.
                Character firstCh = remained.charAt(0);

                remained = remained.substring(identifier.minNumbers());

                // When the data began with a separator, the optional tail is skipped and the next
                // pass starts right after the mandatory part.
                if (firstCh == 0x1D) {
                    break;
                }

                // The search covers the whole rest of the input, not just the next
                // availableNumbers characters.
                int indexOfGs = remained.indexOf(0x1D);

                // Fixed-length entries (minimum equal to maximum) take nothing more here.
                if (identifier.availableNumbers() > 0) {
                    int len = remained.length();

                    // When a separator was found, len > indexOfGs always holds, because indexOf
                    // returns a position inside the string. Example: after "10" with mandatory
                    // "A", the rest "B" + GS + "21X" gives indexOfGs 1, so "B" and the separator
                    // are copied and the next pass starts at "21X".
                    if (indexOfGs >= 0 && len > indexOfGs) {
                        len = indexOfGs;

                        sb.append(remained.substring(0, len + 1));
                        remained = remained.substring(len + 1);
                    } else if (len < identifier.availableNumbers()) {
                        sb.append(remained);
                        remained = "";
                    } else {
                        sb.append(remained.substring(0, identifier.availableNumbers()));
                        remained = remained.substring(identifier.availableNumbers());
                    }
                }

                // Each pass uses only the first matching identifier; the outer loop then continues
                // with whatever remains.
                break;
            }

            // Without this stop the while loop would never end, since nothing was consumed. A
            // separator left after a fixed-length field matches no pattern, so everything from it
            // onward is copied raw. An input whose start matches nothing comes back as it was.
            if (remained.length() == orgLength) {
                // No any change? Append all remained.
                sb.append(remained);
                break;
            }
        }

        return sb.toString();
    }
}
