/*
 * Holds two enums: the setting keys for beep, vibration and LED feedback, and the read states
 * GOOD_READ, READING and BAD_READ.
 */
package com.quanotra.cell.device.bcr.utility;

/**
 * Indication settings
 */
public class INDICATION {
    /**
     * Indication setting keys.
     */
    public static enum KEY {
        BEEP_ENABLE,
        BEEP_TONE,
        BEEP_VOLUME,
        VIBRATION_ENABLE,
        VIBRATION_TIME,
        VIBRATION_PATTERN,
        LED_ENABLE,
        LED_TIME,
        LED_COLOR,
        LED_PATTERN,
    }

    /**
     * Indication status.
     *
     * @see INDICATION
     */
    public static enum STATUS {
        GOOD_READ,
        READING,
        BAD_READ,
    }
}
