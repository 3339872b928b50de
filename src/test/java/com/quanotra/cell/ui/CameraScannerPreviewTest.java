package com.quanotra.cell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanotra.cell.device.bcr.BcrService;
import com.quanotra.cell.device.bcr.IRemoteBCR;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McRemoteBCR;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScannerPreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> values = new ArrayList<>();
    private final List<Integer> statuses = new ArrayList<>();

    @Test
    public void adsScreenScansPreviewFramesForTheEnabledTypes() throws Exception {
        // the host's camera: a back camera with a torch
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The camera is opened only to give its parameters a torch mode, then released so the
        // layout can open camera 0 itself.
        Camera host = Camera.open(0);
        shadowOf(host.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        host.release();

        // The service is created and bound here, then registered so that the layout's bindService
        // gets this binder.
        IBinder service = Robolectric.buildService(BcrService.class).create().get()
                .onBind(new Intent(McRemoteBCR.APPSOLUT_INTENT_ACTION_BIND_SERVICE));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BcrService.class), service);
        // Records every BCR broadcast: the value as "TYPE value" when one is present, and always
        // the status, which is -1 when there is none.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                McBarcodeValue value = (McBarcodeValue) intent.getSerializableExtra(McBcrMessage.Key_Value);
                if (value != null) {
                    values.add(value.getType() + " " + value.getValue());
                }
                statuses.add(intent.getIntExtra(McBcrMessage.Key_Status, -1));
            }
        }, new IntentFilter(McBcrMessage.BCR_INTENT));

        File ads = tmp.newFile("scan.xml");
        Files.writeString(ads.toPath(), "<ADS><Layout Type=\"CameraScannerPreview\"/></ADS>");
        McActivity activity = Robolectric.buildActivity(McActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(ads))).setup().get();
        McCameraScannerPreviewLayout layout = find(activity.getWindow().getDecorView(), McCameraScannerPreviewLayout.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the reader service binds

        // Frames are built at the camera's preview size, so the code sits centred in them.
        Camera.Size size = layout.mCamera.getPreviewSize();
        assertEquals(List.of("QR_CODE https://cell.example/q"),
                scan(layout, frame(new QRCodeWriter().encode("https://cell.example/q", BarcodeFormat.QR_CODE, 200, 200), size)));
        assertEquals(List.of("CODE_128 CELL-128"),
                scan(layout, frame(new Code128Writer().encode("CELL-128", BarcodeFormat.CODE_128, 400, 100), size)));
        // A blank frame yields no value, and the scan stays armed until read_time runs out.
        assertEquals(List.of(), scan(layout, frame(new BitMatrix(10, 10), size)));
        // Cleared so that only statuses after the timeout count.
        statuses.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000)); // read_time: the scan gives up
        assertTrue(statuses.contains(McBcrMessage.Status_ScanStopped));

        // Disabling QR through the service reaches the running reader, so the same QR frame then
        // yields nothing.
        IRemoteBCR.Stub.asInterface(service).set("zbar", "must://bcr/barcode/qr_code?enable=false");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(),
                scan(layout, frame(new QRCodeWriter().encode("https://cell.example/q", BarcodeFormat.QR_CODE, 200, 200), size)));
    }

    @Test
    public void cameraPreviewLayoutOpensTheCameraForItsPreview() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File ads = tmp.newFile("preview.xml");
        Files.writeString(ads.toPath(), "<ADS><Layout Type=\"CameraPreview\"/></ADS>");
        McActivity activity = Robolectric.buildActivity(McActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(ads))).setup().get();
        McCameraPreviewLayout layout = find(activity.getWindow().getDecorView(), McCameraPreviewLayout.class);

        assertTrue(layout.mCamera.isAvailable());
        assertTrue(layout.getChildAt(0) instanceof McCameraPreview);
    }

    private List<String> scan(McCameraScannerPreviewLayout layout, byte[] frame) {
        values.clear();
        // A scan command and an idle come before each frame, so the reader is armed before the
        // callback delivers it.
        McBcrMessage.sendCommand(app, "zbar", "?scan=true");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(layout.mCamera.getCamera()).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // A copy, since the next scan clears values.
        return new ArrayList<>(values);
    }

    /** An NV21 preview frame: the barcode in the middle of the grey (Y) plane on white. */
    private static byte[] frame(BitMatrix code, Camera.Size size) {
        // NV21 holds width*height Y bytes plus half as many chroma bytes. For example, 640x480
        // gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // The code must fit the preview, so the 400-wide Code 128 needs a preview at least 400
        // pixels wide.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the Y plane is written, one byte per pixel with a row stride of width,
                    // and 0 is black.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Searches depth first in child order. The first match wins, and the result is null when none
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
