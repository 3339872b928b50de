package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system block of MUST through the MUST service: each category sets two values in turn,
 * and a query reads each back.
 */
@RunWith(RobolectricTestRunner.class)
public class McSystemTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** category, item, first value, second value (as get answers them) */
    private static final String[][] BLOCKS = {
            {"sound", "touch_sound", "true", "false"},
            {"display", "brightness_mode", "automatic", "manual"},
            {"display", "screen_off_timeout", "60000", "300000"},
            {"display", "font_size", "large", "small"},
            {"dream", "activate_on_sleep", "true", "false"},
            {"battery", "eco_charge", "true", "false"},
            {"security", "unknown_sources", "true", "false"},
            {"language", "spell_checker", "false", "true"},
            {"date_time", "hour_format", "12", "24"},
            {"date_time", "time_zone", "Asia/Tokyo", "Europe/Paris"},
            {"date_time", "time_server", "127.0.0.1:1123", "ntp.local"},
            {"developer_option", "usb_debugging", "true", "false"},
            {"developer_option", "log_storage", "internal", "sdcard"},
            {"input", "pointer_speed", "100", "50"},
            {"system_properties", "persist.sys.cell.test", "one", "two"},
            {"settings_system", "cell_test", "one", "two"},
            {"settings_secure", "cell_test", "one", "two"},
    };

    @Test
    public void eachCategorySetsWhatGetReadsBack() throws Exception {
        MustClient must = new MustClient(context);
        for (String[] block : BLOCKS) {
            // Indexes 2 and 3 are the two values. Setting both in turn shows that each write takes
            // effect, not just that a default happens to match.
            for (int i = 2; i < 4; i++) {
                // Each exec carries one item, so another item in the same call cannot mask a
                // failing set.
                must.exec("system", block[0], new JSONObject().put(block[1], block[i]));
                // The message names the category and item, so a failing row of BLOCKS can be told
                // apart.
                assertEquals(block[0] + "/" + block[1], block[i], must.query("/system/" + block[0] + "/" + block[1]));
            }
        }
        // an unknown item is ignored by set and answered with nothing
        must.exec("system", "sound", new JSONObject().put("no_such_item", "1"));
        assertNull(must.query("/system/sound/no_such_item"));
        // An unknown category is answered with null as well.
        assertNull(must.query("/system/no_such_category/touch_sound"));
        // the host has no dream manager: the dream's name is answered with nothing
        assertNull(must.query("/system/dream/name"));
    }
}
