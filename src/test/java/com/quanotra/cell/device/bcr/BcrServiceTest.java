package com.quanotra.cell.device.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.quanotra.cell.device.bcr.dci.DciN5600;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.must.McMustQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BcrServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> scanned = Collections.synchronizedList(new ArrayList<>());
    private final MiBcrListener listener = new MiBcrListener() {
        @Override
        public void onScanned(String data, BARCODE.TYPE type, int length) {
            scanned.add(type + " " + data);
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };

    @Before
    public void n5600() {
        // configuration id: the BCR code 21 at 6..8 names the N5600
        Settings.Secure.putString(app.getContentResolver(), "configuration_id", "00000021000000");
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the reader's timers run
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the reader service and connects to it as an app does, with the listener set. */
    private McBcrConnection connect() {
        IBinder service = Robolectric.buildService(BcrService.class).create().get()
                .onBind(new Intent(McRemoteBCR.APPSOLUT_INTENT_ACTION_BIND_SERVICE));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BcrService.class), service);
        McBcrConnection bcr = new McBcrConnection(app);
        bcr.setListener(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return bcr;
    }

    @Test
    public void clientBindsTheReaderServiceAndGetsTheEngineBarcodesWithThePrefixSet() throws Exception {
        try (N5600Peer peer = new N5600Peer("jCELL-0001", "d4006381333931")) {
            McBcrConnection bcr = connect();
            assertTrue(bcr.isReady());
            bcr.open(DciN5600.NAME); // as an app opens its engine by name: each barcode still comes once

            bcr.set("must://bcr/bcr?prefix=>>");
            bcr.set("must://bcr/bcr?max_length=0"); // refused: a maximum must be above the minimum
            bcr.startScan();
            await(() -> scanned.size() == 1 && !bcr.isScanning());
            bcr.startScan();
            await(() -> scanned.size() == 2);

            assertEquals(List.of("CODE_128 >>CELL-0001", "EAN_13 >>4006381333931"), scanned);
        }
    }

    @Test
    public void oneTriggerPressInContinuousModeKeepsScanning() throws Exception {
        try (N5600Peer peer = new N5600Peer("jCELL-0001", "jCELL-0002")) {
            McBcrConnection bcr = connect();
            bcr.set("must://bcr/bcr?read_mode=continuous");

            app.sendBroadcast(new Intent("oem.android.bcr.ACTION_BCR_TRIGGER"));
            await(() -> scanned.size() == 2);
            bcr.stopScan();

            assertEquals(List.of("CODE_128 CELL-0001", "CODE_128 CELL-0002"), scanned);
        }
    }

    @Test
    public void settingsKeptThroughMustReachTheReaderAtItsStartAndTooLongBarcodesAreDropped() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = "com.must.service.bcr";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        new McMustQuery(app, "exec", "{\"bcr\":{\"bcr\":{\"prefix\":\"*\"}}}").exec();

        try (N5600Peer peer = new N5600Peer("bCODE39", "j1234567890")) {
            McBcrListener client = new McBcrListener(app);
            client.setListener(listener);
            client.start();
            DciN5600 reader = new DciN5600(app);
            assertEquals("", Settings.Secure.getString(app.getContentResolver(), "region_bcr_settings"));

            // the MSI check mode and its transmission go out as one CHK command (3: two Mod 10, sent)
            reader.set("must://bcr/barcode/msi_plessey?check_mode=MOD_10_10&transmit_checkdigit=true");
            assertTrue(peer.menus.toString(), peer.menus.contains("MSICHK3"));

            reader.command("must://bcr?scan=true");
            await(() -> scanned.size() == 1 && !reader.isScanning());
            reader.set("must://bcr/bcr?max_length=8");
            reader.command("must://bcr?scan=true");
            await(() -> peer.sent == 2 && !reader.isScanning());

            assertEquals(2, peer.sent);
            assertEquals(List.of("CODE_39 *CODE39"), scanned);
        }
    }

    @Test
    public void readerBroadcastsFromAnAppWithoutThePermissionAreIgnored() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        Context forger = app.createPackageContext(other.packageName, 0);
        McBcrListener client = new McBcrListener(app);
        client.setListener(listener);
        client.start();
        McRemoteBCR service = new McRemoteBCR(app);

        forger.sendBroadcast(new Intent(McBcrMessage.BCR_INTENT).putExtra(McBcrMessage.Key_Status, McBcrMessage.Status_Scanned)
                .putExtra(McBcrMessage.Key_Value, new McBarcodeValue(BARCODE.TYPE.CODE_128, "FORGED")));
        forger.sendBroadcast(new Intent(McBcrMessage.BCR_INTENT).putExtra(McBcrMessage.Key, McBcrMessage.Key_Command)
                .putExtra(McBcrMessage.Key_NAME, DciN5600.NAME).putExtra(McBcrMessage.Key_Command, "must://bcr?scan=true"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scanned.isEmpty());
        Map<String, ?> engines = ReflectionHelpers.getField(service, "mDciMap");
        assertFalse(engines.containsKey(DciN5600.NAME)); // the forged command opened no engine
        client.stop();
    }

    @Test
    public void readerSettersBeforeTheServiceConnectsAreDropped() {
        // before the delayed bind connects, the reader setters do nothing and the level is unknown
        McBcrConnection bcr = new McBcrConnection(app);
        bcr.setIlluminationLevel(2);
        bcr.setExposureTime(10);
        bcr.setDecodeTime(1, 2, 3);
        bcr.setContinuousIllumination(true);
        assertNull(bcr.getIlluminationLevel());
    }
}
