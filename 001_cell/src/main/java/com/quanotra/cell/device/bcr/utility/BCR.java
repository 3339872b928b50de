/*
 * Groups the enums a barcode reader uses: read status, output and read modes, code ID selection,
 * label polarity, floating button, intent target, case conversion, length mode, commands, command
 * results and setting keys. Most parsers here lowercase a free-text name and test substrings in a
 * fixed order, so the first match wins and null, empty or unmatched text yields a default
 * constant. COMMAND instead parses the exact constant name, and COMMAND_RESULT turns a result into
 * a string and back.
 */
package com.quanotra.cell.device.bcr.utility;

/**
 * The <code>BCR</code> class contains various components and related property objects in scanner.
 */
public class BCR {

    public static enum STATUS {
        Ready,
        STARTED,
        READING,
        GOOD_READ,
        BAD_READ,
    }

    public static enum OUTPUT_MODE {
        MESSAGE,
        KEYBD_EVENT,
        CALLBACK,
    }

    public static enum READ_MODE {
        SINGLE,
        MULTIPLE,
        CONTINUOUS,
        SERIAL_MODE;

        /**
         * Tests "multi", then "cont", then "seria". For example, "Continuous" lowercases to
         * "continuous", misses "multi", hits "cont" and gives CONTINUOUS.
         */
        public static READ_MODE get(String name) {
            READ_MODE mode = SINGLE;

            if (name != null && !name.isEmpty()) {
                if (name.toLowerCase().indexOf("multi") >= 0) {
                    mode = MULTIPLE;
                } else if (name.toLowerCase().indexOf("cont") >= 0) {
                    mode = CONTINUOUS;
                } else if (name.toLowerCase().indexOf("seria") >= 0) {
                    mode = SERIAL_MODE;
                }
            }

            return mode;
        }
    }

    public static enum ID_SELECTOR {
        NONE,
        CODE_ID,
        AIM_ID;

        /**
         * Because "code" is tested first, text holding both words, such as "AIM code", gives
         * CODE_ID.
         */
        public static ID_SELECTOR get(String name) {
            ID_SELECTOR selector = NONE;

            if (name != null && !name.isEmpty()) {
                if (name.toLowerCase().indexOf("code") >= 0) {
                    selector = CODE_ID;
                } else if (name.toLowerCase().indexOf("aim") >= 0) {
                    selector = AIM_ID;
                }
            }

            return selector;
        }
    }

    public static enum LABEL_MODE {
        POSITIVE,
        NEGATIVE,
        BOTH,
    }

    public static enum FLOATING_SCAN_BUTTON {
        DISABLE,
        ENABLE,
        DELAY_1SEC,
        DELAY_2SEC;

        /**
         * Only the markers "instantly", "1sec" and "2sec" are recognised. Text such as "1 sec",
         * with a space, matches none and gives DISABLE.
         */
        public static FLOATING_SCAN_BUTTON get(String name) {
            FLOATING_SCAN_BUTTON floating = DISABLE;

            if (name != null && !name.isEmpty()) {
                if (name.toLowerCase().indexOf("instantly") >= 0) {
                    floating = ENABLE;
                } else if (name.toLowerCase().indexOf("1sec") >= 0) {
                    floating = DELAY_1SEC;
                } else if (name.toLowerCase().indexOf("2sec") >= 0) {
                    floating = DELAY_2SEC;
                }
            }

            return floating;
        }
    }

    public static enum INTENT_SELECTOR {
        DEFAULT,
        CUSTOMIZED,
        BOTH;

        /**
         * Text containing both "customized" and "both" gives CUSTOMIZED, since that test runs
         * first.
         */
        public static INTENT_SELECTOR get(String name) {
            INTENT_SELECTOR selector = DEFAULT;

            if (name != null && !name.isEmpty()) {
                if (name.toLowerCase().indexOf("customized") >= 0) {
                    selector = CUSTOMIZED;
                } else if (name.toLowerCase().indexOf("both") >= 0) {
                    selector = BOTH;
                }
            }

            return selector;
        }
    }

    public static enum CASE_MODE {
        NONE,
        UPPER,
        LOWER,
        INVERSE;

        /**
         * The marker for INVERSE is "exchange", not the constant's name, so "inverse" falls
         * through to NONE.
         */
        public static CASE_MODE get(String name) {
            CASE_MODE mode = NONE;

            if (name != null && !name.isEmpty()) {
                if (name.toLowerCase().indexOf("upper") >= 0) {
                    mode = UPPER;
                } else if (name.toLowerCase().indexOf("lower") >= 0) {
                    mode = LOWER;
                } else if (name.toLowerCase().indexOf("exchange") >= 0) {
                    mode = INVERSE;
                }
            }

            return mode;
        }
    }

    public static enum LENGTH_MODE {
        UNLIMITED,
        FIXED,
        RANGED
    }

    /**
     * Valid <code>BCR</code> device commands.
     */
    public static enum COMMAND {
        SCAN,
        TRIGGER,
        AIMER,
        FIRMWARE,
        SETTINGS,
        POWER,
        PRINTMSG,
        ENABLE,
        UNKNOWN;

        /**
         * Uppercasing makes the match case-insensitive on the constant name. A name with no
         * matching constant gives UNKNOWN rather than an exception.
         */
        public static COMMAND get(String name) {
            COMMAND command = UNKNOWN;

            if (name != null && !name.isEmpty()) {
                try {
                    command = COMMAND.valueOf(name.toUpperCase());
                } catch (IllegalArgumentException e) {
                }
            }

            return command;
        }
    }

    public static enum COMMAND_RESULT {
        SUCCESS,
        NOT_AVAILABLE,
        NOT_SUPPORTED,
        FAIL;

        /**
         * Each constant exists once, so this mutable field is shared by every holder of that
         * result. Each toResult call for that constant replaces it.
         */
        public String Description = "Command is available.";

        /**
         * Writes the ordinal, then the description. FAIL with description "busy" becomes "3busy",
         * which toResult reads back, since all four ordinals are one digit.
         */
        public String ToString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.ordinal());
            sb.append(Description);
            return sb.toString();
        }

        // The first character holds the result ordinal, the rest the description.
        public static COMMAND_RESULT toResult(String str) {
            // A non-digit first character throws NumberFormatException, an empty string throws
            // StringIndexOutOfBoundsException, and a digit above 3 throws
            // ArrayIndexOutOfBoundsException.
            COMMAND_RESULT result = COMMAND_RESULT.values()[Integer.valueOf(str.substring(0, 1))];
            result.Description = str.substring(1);
            return result;
        }
    }

    /**
     * Valid <code>BCR</code> setting keys.
     */
    public static enum KEY {
        POWER,
        READ_MODE,
        OUTPUT_MODE,
        READ_TIME,
        READ_RESET_TIME,
        AUTO_TRIGGER,
        CASE_MODE,
        ID_SELECTOR,
        KEYBD_WEDGE,
        KEYBD_SIMULATE,
        COPY_TO_CLIPBOARD,
        PREFIX,
        SUFFIX,
        REDUNDUNCY,
        LABEL,
        QUIET_ZONE,
        ADDON_WAIT_TIME,
        USE_FLASH,
        INVERSE_COLOR,
        OPEN_WEBSITE,
        REMOVE_GS,
        GS1_AI_PREFIX,
        GS_REPLACE,
        FLOATING_SCAN_BUTTON,
        READ_ILLUMINATION,

        INTENT_EDITOR,
        INTENT_MECHANISM,
        INTENT_PACKAGE,
        INTENT_CLASS,
        INTENT_ACTION,
        INTENT_CATEGORY,
        INTENT_EXTRAS,

        CUSTOMER_INTENT,
        CELLPHONE_ENHANCE,
    }
}
