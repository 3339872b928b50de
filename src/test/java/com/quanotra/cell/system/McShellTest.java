package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class McShellTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesAreCopiedRenamedRemovedAndListed() throws Exception {
        MustClient must = new MustClient(RuntimeEnvironment.getApplication());
        File dir = tmp.getRoot();
        File a = new File(dir, "a.txt");
        Files.write(a.toPath(), "cell".getBytes());
        File b = new File(dir, "b.txt");
        File c = new File(dir, "c.txt");

        must.exec("shell", "copy", new JSONObject().put("source", a.getPath()).put("target", b.getPath()));
        assertEquals("cell", new String(Files.readAllBytes(b.toPath())));
        must.exec("shell", "rename", new JSONObject().put("source", b.getPath()).put("target", c.getPath()));
        assertFalse(b.exists());
        assertTrue(c.exists());

        JSONArray listed = new JSONArray(must.query("/shell/dir" + dir.getPath()));
        assertEquals(2, listed.length());

        must.exec("shell", "rm", new JSONObject().put("target", c.getPath()));
        assertFalse(c.exists());
        // Only a.txt is left after rm.
        assertEquals(1, new JSONArray(must.query("/shell/files" + dir.getPath())).length());
        // An unknown shell key answers an error text, not null as the device and system blocks do.
        assertEquals("Key : 'nothing' is not defined.", must.query("/shell/nothing"));
    }

    @Test
    public void toastRebootAndWipeReachThePlatform() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MustClient must = new MustClient(context);
        must.exec("shell", "toast", new JSONObject().put("message", "hello"));
        // The toast is shown through the main looper, so the looper must idle before its text can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The shadows only count reboot and wipe calls, so nothing restarts or erases the host.
        must.exec("shell", "reboot", new JSONObject());
        assertEquals(1, shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());

        must.exec("shell", "wipe", new JSONObject().put("target", "external_storage"));
        assertEquals(1, shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).getWipeCalledTimes());
    }
}
