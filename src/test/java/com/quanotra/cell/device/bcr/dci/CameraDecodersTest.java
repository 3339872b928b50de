package com.quanotra.cell.device.bcr.dci;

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
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanotra.cell.device.McCamera;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.BcrService;
import com.quanotra.cell.device.bcr.McBcrConnection;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McRemoteBCR;
import com.quanotra.cell.device.bcr.MiBcrListener;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.motorolasolutions.adc.decoder.BarCodeReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraDecodersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> values = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                McBarcodeValue value = (McBarcodeValue) intent.getSerializableExtra(McBcrMessage.Key_Value);
                if (value != null) {
                    values.add(value.getType() + " " + value.getValue());
                }
            }
        }, new IntentFilter(McBcrMessage.BCR_INTENT));
    }

    @Test
    public void zbarTriggerDeliversTheBarcodeInTheNextPreviewFrame() throws Exception {
        // the host's camera: a back camera with a torch
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera host = Camera.open(0);
        shadowOf(host.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        host.release();

        DciZbar zbar = new DciZbar(app);
        zbar.command("?scan=true");
        McCamera camera = ReflectionHelpers.getField(zbar, "mCamera");
        Camera.Size size = camera.getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("zbar-77", BarcodeFormat.QR_CODE, 160, 160);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + 100) * size.width + x + 100] = 0;
                }
            }
        }
        shadowOf(camera.getCamera()).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("QR_CODE zbar-77"), values);
    }

    /** A picture of the barcode, for the imager stand-in to read. */
    private File picture(BitMatrix bars) throws Exception {
        BufferedImage picture = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                picture.setRGB(x, y, bars.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = tmp.newFile();
        ImageIO.write(picture, "png", file);
        return file;
    }

    @Test
    public void se4710OpenedThroughTheReaderServiceDeliversEachPictureOnceToTheApp() throws Exception {
        IBinder service = Robolectric.buildService(BcrService.class).create().get()
                .onBind(new Intent(McRemoteBCR.APPSOLUT_INTENT_ACTION_BIND_SERVICE));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BcrService.class), service);
        List<String> scanned = new ArrayList<>();
        McBcrConnection bcr = new McBcrConnection(app);
        bcr.setListener(new MiBcrListener() {
            @Override
            public void onScanned(String data, BARCODE.TYPE type, int length) {
                scanned.add(type + " " + data);
            }

            @Override
            public void onStatusChanged(int status) {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bcr.open(DciSE4710.NAME);
        assertTrue(bcr.isReady(DciSE4710.NAME));

        File[] pictures = { picture(new Code128Writer().encode("SE4710-0042", BarcodeFormat.CODE_128, 360, 90)),
                picture(new QRCodeWriter().encode("SE4710-QR", BarcodeFormat.QR_CODE, 160, 160)) };
        for (File file : pictures) {
            System.setProperty(BarCodeReader.PICTURE_PROPERTY, file.getPath());
            int before = scanned.size();
            bcr.command(DciSE4710.NAME, "must://bcr?scan=true");
            long end = System.currentTimeMillis() + 20000;
            while (scanned.size() == before && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("CODE_128 SE4710-0042", "QR_CODE SE4710-QR"), scanned);
    }

    @Test
    public void se4710Code128LengthsGoToParameters209And210() {
        DciSE4710 se4710 = new DciSE4710(app);
        se4710.set("must://bcr/barcode/code_128?length_option=Range%20()within%20lengths&length1=4&length2=20");
        assertEquals(4, se4710.getParam(209));
        assertEquals(20, se4710.getParam(210));
    }

    @Test
    public void zoomAboveAHundredPercentTakesTheMaximumZoom() {
        // a percentage above 100 sets the camera's own maximum zoom level
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        McCamera camera = new McCamera(app);
        camera.open();
        Camera.Parameters params = camera.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        camera.setParameters(params);
        camera.zoom(150);
        assertEquals(30, camera.getParameters().getZoom());
        camera.release();
    }
}
