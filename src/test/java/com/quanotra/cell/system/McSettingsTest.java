package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quanotra.cell.must.McMust;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McSettingsTest {

    @Test
    public void msettingsItemsReadBackThroughMust() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MustClient client = new MustClient(context);
        McMust must = new McMust(context);
        // The second value proves that a write replaces the first.
        for (String volume : new String[] {"3", "5"}) {
            client.exec("msettings", "scanner", new JSONObject().put("volume", volume));
            assertEquals(volume, must.get("must://msettings/scanner/volume"));
        }
        assertNull(must.get("must://msettings/scanner/no_such_key"));
    }
}
