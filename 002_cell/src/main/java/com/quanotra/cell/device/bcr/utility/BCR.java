package com.quanotra.cell.device.bcr.utility;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.Enums;

public class BCR
{
    /**
     * Constants for BCR internal state
     */
    public static final int BCR_STATUS_NOT_READY = -1;

    /**
     * Constants for BCR internal state
     */
    public static final int BCR_STATUS_OK = 200;
    /**
     * READY is the same value as OK, so the two cannot be told apart in a comparison.
     */
    public static final int BCR_STATUS_READY = BCR_STATUS_OK;
    public static final int BCR_STATUS_OPENING = 201;
    public static final int BCR_STATUS_CLOSED = 202;
    public static final int BCR_STATUS_FAILED = 400;
    /**
     * Evaluates to 402.
     */
    public static final int BCR_STATUS_SCAN_FAILED = BCR_STATUS_FAILED + 2;

    public enum OUTPUT_MODE
    {
        MESSAGE,
        KEYBD_EVENT,
        CALLBACK,
    }

    /** Read Modes */
    public enum READ_MODE
    {
        SINGLE,
        MULTIPLE,
        CONTINUOUS,
        SERIAL_MODE;

        /**
         * Matching is by prefix after lower-casing and trimming. "multi" gives MULTIPLE, "cont"
         * gives CONTINUOUS, "serial" or "2" gives SERIAL_MODE, and anything else, including "s"
         * alone, gives SINGLE.
         */
        public static READ_MODE get(String mode)
        {
            if (Strings.isNullOrEmpty(mode))
                return SINGLE;

            mode = mode.toLowerCase().trim();
            if (mode.startsWith("m"))
                return MULTIPLE;
            else if (mode.startsWith("c"))
                return CONTINUOUS;
            else if (mode.startsWith("se") || mode.startsWith("2"))
                return SERIAL_MODE;

            return SINGLE;
        }
    }

    /** Label Modes */
    public enum LABEL_MODE
    {
        POSITIVE, NEGATIVE, BOTH
    }

    // For LED indication - system status
    public enum STATUS
    {
        Ready,
        STARTED,
        READING,
        GOOD_READ,
        BAD_READ
    }

    /** Floating Scan Button appearance */
    public enum FLOATING_SCAN_BUTTON
    {
        /**
         * Disable Floating Scan Button
         */
        DISABLE,
        /**
         * Floating Scan Button appears after Scan Service started running
         */
        ENABLE,
        /**
         * Floating Scan Button appears after Scan Service started running for 1 second
         */
        DELAY_1SEC,
        /**
         * Floating Scan Button appears after Scan Service started running for 2 seconds
         */
        DELAY_2SEC;

        /**
         * Matches substrings case-insensitively and in this order, so a value holding both "1sec"
         * and "2sec" gives DELAY_1SEC.
         */
        public static FLOATING_SCAN_BUTTON get(String mode)
        {
            if (mode == null || mode.isEmpty())
            {
                return DISABLE;
            }
            else if (mode.toLowerCase().indexOf("instantly") >= 0)
            {
                return ENABLE;
            }
            else if (mode.toLowerCase().indexOf("1sec") >= 0)
            {
                return DELAY_1SEC;
            }
            else if (mode.toLowerCase().indexOf("2sec") >= 0)
            {
                return DELAY_2SEC;
            }
            else
            {
                return DISABLE;
            }
        }
    };

    /** Text case modes*/
    public enum CASE_MODE
    {
        NONE,
        UPPER,
        LOWER,
        INVERSE;

        public static CASE_MODE get(String mode)
        {
            if (Strings.isNullOrEmpty(mode))
            {
                return NONE;
            }
            else
            {
                return Enums.getIfPresent(CASE_MODE.class, mode.trim().toUpperCase()).or(NONE);
            }
        }
    }

    /** ID Selector*/
    public enum ID_SELECTOR
    {
        NONE,
        CODE_ID,
        AIM_ID;

        public static ID_SELECTOR get(String mode)
        {
            // The second test repeats the first, so only a null or empty value reaches NONE here.
            if ((mode == null || mode.isEmpty()) && Strings.isNullOrEmpty(mode))
            {
                return NONE;
            }
            else
            {
                return Enums.getIfPresent(ID_SELECTOR.class, mode.trim().toUpperCase()).or(NONE);
            }
        }
    }

    /** Intent Filter selector */
    public enum INTENT_SELECTOR
    {
        /** (Default) Set application intent to intent provided by McGain */
        DEFAULT,
        /** Set application intent to Customized Intent */
        CUSTOMIZED,
        /** Set application intent to both Customized Intent and intent provided by McGain */
        BOTH;

        public static INTENT_SELECTOR get(String selector)
        {
            // As in ID_SELECTOR, null or empty input gives DEFAULT and unmatched names also fall
            // back to DEFAULT.
            if ((selector == null || selector.isEmpty()) && Strings.isNullOrEmpty(selector))
            {
                return DEFAULT;
            }
            else
            {
                return Enums.getIfPresent(INTENT_SELECTOR.class, selector.trim().toUpperCase()).or(DEFAULT);
            }
        }
    }

    public enum LENGTH_MODE
    {
        UNLIMITED, FIXED, RANGED
    }

    public enum KEY
    {
        /** System Power */
        POWER,
        /** Read Modes */
        READ_MODE,
        /** Output Modes */
        OUTPUT_MODE,
        /** Read Times */
        READ_TIME,
        /** Read Reset Times for auto-trigger */
        READ_RESET_TIME,
        /** Auto Trigger enable or not */
        AUTO_TRIGGER,
        /** Text case mode */
        CASE_MODE,
        /** ID selector | code Id , AIM ID */
        ID_SELECTOR,

        /** Enabling Keyboard wedge */
        KEYBD_WEDGE,

        /** Simulate keyboard events */
        KEYBD_SIMULATE,

        /** Enabling Copy the data to clipboard */
        COPY_TO_CLIPBOARD,

        PREFIX,

        SUFFIX,

        /** Redundancy Level */
        REDUNDUNCY,

        /** Label Modes */
        LABEL,

        /** Quiet Zone */
        QUIET_ZONE,

        /** Addon Wait Times */
        ADDON_WAIT_TIME,
        /** Flash usage Modes */
        USE_FLASH,

        /** Inverse color mode */
        INVERSE_COLOR,

        /** Pre-settings to open default web site */
        OPEN_WEBSITE,

        /** Enabling / disabling parsing GS1 symbology */
        REMOVE_GS,

        /** For event notification to specify the barcode data starting marker */
        GS1_AI_PREFIX,

        /** For scan service event notification to replace GS symbol */
        GS_REPLACE,

        /** Floating Scan Button appearance */
        FLOATING_SCAN_BUTTON,

        /** Reader Illumination Settings */
        READ_ILLUMINATION,

        /** Enable intent editing */
        INTENT_EDITOR,

        /** change intent -> change resource-> Send Intent */
        INTENT_MECHANISM,

        /** Target package name for intent */
        INTENT_PACKAGE,
        /** Target class name for intent */
        INTENT_CLASS,
        /** Action name */
        INTENT_ACTION,
        /** Category name */
        INTENT_CATEGORY,
        /** Target class name for intent, keyName= package + intent + "extra name" */
        INTENT_EXTRAS,
        /** Target class name for intent, keyName= package + intent + "extra tag" */
        CUSTOMER_INTENT,
        /** Enabling Cellphone enhance mode */
        CELLPHONE_ENHANCE,
    }

    public enum COMMAND
    {
        SCAN,
        TRIGGER,    // trigger on
        AIMER,      // aim mode thru
        FIRMWARE,
        SETTINGS,
        POWER,
        PRINTMSG,
        ENABLE,     // including enable, disable, max, min, automax and automin
        UNKNOWN;    // unknown command

        public static COMMAND get(String command)
        {
            if (Strings.isNullOrEmpty(command))
                return UNKNOWN;

            return Enums.getIfPresent(COMMAND.class, command.trim().toUpperCase())
                    .or(UNKNOWN);
        }
    }

    // Reserved for direct use of the result from scanner firmware
    public enum COMMAND_RESULT
    {
        SUCCESS,
        NOT_AVAILABLE,
        NOT_SUPPORTED,
        FAIL;

        /**
         * Each constant is a single shared instance, so this field is shared by every user and is
         * overwritten by each toResult call.
         */
        public String Description = "Command is available.";

        public String ToString()
        {
            StringBuilder result = new StringBuilder();

            result.append(this.ordinal());
            result.append(this.Description);

            return result.toString();
        }

        /**
         * Expects a leading digit giving the ordinal followed by the description. "2Not supported"
         * gives NOT_SUPPORTED with description "Not supported". A digit above 3 throws
         * ArrayIndexOutOfBoundsException, a non-digit throws NumberFormatException, and null or
         * empty input also throws.
         */
        public static COMMAND_RESULT toResult(String result)
        {
            COMMAND_RESULT cmdResult = COMMAND_RESULT.values()[Integer.valueOf(result.substring(0, 1))];
            cmdResult.Description = result.substring(1);

            return cmdResult;
        }
    }

    public enum INVERSE_MODE
    {
        REGULAR, INVERSE, AUTO;

        /**
         * Decided by the first letter after trimming, so "inverse" gives INVERSE and "auto" gives
         * AUTO; anything unmatched gives REGULAR.
         */
        public static INVERSE_MODE get(String mode)
        {
            if (Strings.isNullOrEmpty(mode))
            {
                return REGULAR;
            }
            else
            {
                mode = mode.trim().toLowerCase();
                if (mode.startsWith("r"))
                {
                    return REGULAR;
                }
                else if (mode.startsWith("i"))
                {
                    return INVERSE;
                }
                else if (mode.startsWith("a"))
                {
                    return AUTO;
                }
                else
                {
                    return REGULAR;
                }
            }
        }

    }
}
