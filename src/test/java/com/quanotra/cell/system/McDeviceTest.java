package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McDeviceTest {

    @Test
    public void deviceItemsReadBackAndHardwareAnswers() throws Exception {
        MustClient must = new MustClient(RuntimeEnvironment.getApplication());
        // Two models in turn, so the second read-back shows that a later exec replaces the earlier
        // value.
        for (String model : new String[] {"CR8000", "N5600"}) {
            must.exec("device", "scanner", new JSONObject().put("installed", "true").put("model", model));
            assertEquals(model, must.query("/device/scanner/model"));
            assertEquals("true", must.query("/device/scanner/installed"));
        }
        // An unknown key or an unknown item answers null, not an empty string.
        assertNull(must.query("/device/scanner/no_such_key"));
        assertNull(must.query("/device/no_such_item/model"));

        // Hardware items are read from the platform's Build, not from anything exec stored.
        assertEquals(Build.MODEL, must.query("/device/hardware/model"));
        assertNull(must.query("/device/hardware/no_such_key"));
        assertEquals(Build.VERSION.RELEASE, new JSONObject(must.query("/device/software")).getString("os_version"));

        // the configuration id: customer 4-6, BCR 6-8, Wi-Fi 8-10
        McConfigurationId.set(RuntimeEnvironment.getApplication(), "0001CC2001");
        // region_id answers the stored id whole, while the getters below read slices of it.
        assertEquals("0001CC2001", must.query("/device/hardware/region_id"));
        McConfigurationId id = new McConfigurationId(RuntimeEnvironment.getApplication());
        assertEquals("CC", id.getCustomerCode());
        assertTrue(id.isCR8000());
        assertTrue(id.hasWifi());
    }
}
