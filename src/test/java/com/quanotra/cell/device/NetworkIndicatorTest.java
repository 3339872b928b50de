package com.quanotra.cell.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Vibrator;

import com.quanotra.cell.R;
import com.quanotra.cell.device.indicator.McIndicator;
import com.quanotra.cell.device.network.McNetwork;
import com.quanotra.cell.device.network.McWiFi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkIndicatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wifiBluetoothEthernetAndAirplaneModeSetThroughMcNetworkReadBack() throws Exception {
        McNetwork network = new McNetwork(app);
        network.set("wifi", new JSONObject().put("enabled", "true"));
        // get returns the text "true", not a boolean.
        assertEquals("true", network.get("wifi", "enabled"));
        // The type name is capitalised as McNetwork expects; the result is read back through the
        // BluetoothAdapter shadow.
        network.set("Bluetooth", new JSONObject().put("enabled", "true").put("name", "cell-7"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("cell-7", BluetoothAdapter.getDefaultAdapter().getName());
        network.set("ethernet", new JSONObject().put("enabled", "true"));
        assertEquals("true", network.get("ethernet", "enabled"));
        // airplane_mode takes a plain string rather than a JSONObject.
        network.set("airplane_mode", "true");
        assertTrue(network.isAirplaneMode());
        network.set("airplane_mode", "false");
        assertFalse(network.isAirplaneMode());
        network.set("modem", new JSONObject().put("enabled", "true"));   // no such type: ignored
        assertNull(network.get("modem", "enabled"));

        network.set("wifi", new JSONObject().put("ssid", "Office").put("key_mgmt", "WPA-PSK").put("psk", "secret123"));
        // McWiFi.read gives JSON whose "McNetUtil" array lists the saved networks, one after one
        // set.
        JSONArray networks = new JSONObject(new McWiFi(app).read()).getJSONArray("McNetUtil");
        assertEquals(1, networks.length());
        // ssid and psk come back wrapped in quotes, the form WifiConfiguration uses for text
        // values.
        assertEquals("\"Office\"", networks.getJSONObject(0).getString("ssid"));
        assertEquals("\"secret123\"", networks.getJSONObject(0).getString("psk"));
    }

    /**
     * This reads private fields by reflection, mBeep in McIndicator and mSoundPool in its type, so
     * renaming either breaks this test at run time.
     */
    private static SoundPool soundPool(McIndicator indicator) throws Exception {
        java.lang.reflect.Field beep = McIndicator.class.getDeclaredField("mBeep");
        beep.setAccessible(true);
        java.lang.reflect.Field pool = beep.getType().getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(beep.get(indicator));
    }

    @Test
    public void goodReadAndFailPlayTheirIndications() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        McIndicator goodRead = new McIndicator(app);
        goodRead.play();
        // The checks below show a new McIndicator's defaults: the success sound, 500 ms vibration
        // and a green LED.
        assertTrue(shadowOf(soundPool(goodRead)).wasResourcePlayed(R.raw.scansuccess));
        assertFalse(shadowOf(soundPool(goodRead)).wasResourcePlayed(R.raw.scanfail));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        Notification led = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Color.GREEN, led.ledARGB);

        McIndicator fail = new McIndicator(app);
        // Each default is overridden before play, so every check below shows the override took
        // effect.
        fail.sound(R.raw.scanfail);
        fail.led(Color.RED, 50);
        fail.setVibrateTime(0, 100, 50, 100);
        fail.enableBeep(true);
        fail.play();
        assertTrue(shadowOf(soundPool(fail)).wasResourcePlayed(R.raw.scanfail));
        assertArrayEquals(new long[] {0, 100, 50, 100}, shadowOf(vibrator).getPattern());
        assertEquals(Color.RED, shadowOf(notifications).getAllNotifications().get(0).ledARGB);
    }
}
