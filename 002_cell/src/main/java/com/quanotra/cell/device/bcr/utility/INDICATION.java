/*
 * Names the feedback settings (beep, vibration and LED) and the read-outcome statuses as enum
 * constants; each get method turns text into a constant through McEnumUtils.valueOf and falls back
 * to UNKNOWN through or(UNKNOWN).
 */
package com.quanotra.cell.device.bcr.utility;

import com.quanotra.cell.utils.McEnumUtils;

public class INDICATION
{
    public enum KEY{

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
        /**
         * Kept as the fallback for get rather than as a real setting.
         */
        UNKNOWN;

        public static KEY get(String key)
        {
            return McEnumUtils.valueOf(KEY.class, key, true).or(UNKNOWN);
        }
    }

    public enum STATUS
    {
        GOOD_READ, READING, BAD_READ, UNKNOWN;


        public static STATUS get(String key)
        {
            return McEnumUtils.valueOf(STATUS.class, key, true).or(UNKNOWN);
        }
    }

}
