package com.quanotra.cell.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.quanotra.cell.device.bcr.BcrService;
import com.quanotra.cell.device.bcr.McBcrConnection;
import com.quanotra.cell.device.bcr.McRemoteBCR;
import com.quanotra.cell.device.bcr.MiBcrListener;
import com.quanotra.cell.device.bcr.N5600Peer;
import com.quanotra.cell.device.bcr.utility.BARCODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The reader service part of the example: an N5600 engine is played on a pseudo-terminal (socat;
 * CELL_DEV names the folder that stands in for /dev), the device's configuration names it (BCR code
 * 21), the host starts the reader service (BcrService) for McBcrConnection, which sets a prefix and a
 * maximum length of 0, prints what the reader answers for each, and scans twice; every barcode is
 * printed with its type.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleBcr {
	/**
	 * The listener counts barcodes here, and the scan loop waits on this count.
	 */
	private int scanned;

	@Test
	public void scan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), "configuration_id", "00000021000000");
		// try-with-resources closes the played engine even when a step throws.
		try (N5600Peer engine = new N5600Peer("jCELL-0001", "d4006381333931")) {
			// The service is built directly and its binder handed to the shadow, so the
			// bindService inside McBcrConnection connects without a running host.
			IBinder binder = Robolectric.buildService(BcrService.class).create().get()
					.onBind(new Intent(McRemoteBCR.APPSOLUT_INTENT_ACTION_BIND_SERVICE));
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BcrService.class), binder);

			McBcrConnection bcr = new McBcrConnection(app);
			bcr.setListener(new MiBcrListener() {
				@Override
				public void onScanned(String data, BARCODE.TYPE type, int length) {
					System.out.println("barcode: " + type + " \"" + data + "\"");
					scanned++;
				}

				@Override
				public void onStatusChanged(int status) {
				}
			});
			// This gives the bind and connection callbacks a second of main-looper time before the
			// reader is asked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("reader: " + bcr.get("must://bcr/decoder/model") + " " + bcr.get("must://bcr/decoder/version")
					+ (bcr.isReady() ? " ready" : " not ready"));

			bcr.set("must://bcr/bcr?prefix=>>");
			System.out.println("set prefix: " + bcr.get("must://bcr/bcr/prefix"));
			bcr.set("must://bcr/bcr?max_length=0");
			System.out.println("set max_length=0, max_length now: " + bcr.get("must://bcr/bcr/max_length"));
			for (int n = 1; n <= 2; n++) {
				bcr.startScan();
				// Each pass waits until n barcodes are counted and scanning has stopped, for at
				// most 500 rounds of 10 ms (about 5 s). After that it moves on without failing.
				// Idling each round lets callbacks posted to the main thread run.
				for (int i = 0; i < 500 && (scanned < n || bcr.isScanning()); i++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(10);
				}
			}
			// This closes inside the try, so the connection goes before the engine does.
			bcr.close();
		}
	}
}
