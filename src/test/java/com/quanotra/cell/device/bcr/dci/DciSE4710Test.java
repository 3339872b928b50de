package com.quanotra.cell.device.bcr.dci;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.motorolasolutions.adc.decoder.BarCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DciSE4710Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void triggerDeliversTheBarcodeInThePictureTheSettingNames() throws Exception {
        BitMatrix bars = new Code128Writer().encode("SE4710-0042", BarcodeFormat.CODE_128, 360, 90);
        BufferedImage picture = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                picture.setRGB(x, y, bars.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = tmp.newFile("label.png");
        ImageIO.write(picture, "png", file);
        System.setProperty(BarCodeReader.PICTURE_PROPERTY, file.getPath());

        Application app = RuntimeEnvironment.getApplication();
        List<String> values = Collections.synchronizedList(new ArrayList<>());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                McBarcodeValue value = (McBarcodeValue) intent.getSerializableExtra(McBcrMessage.Key_Value);
                if (value != null) {
                    values.add(value.getType() + " " + value.getValue());
                }
            }
        }, new IntentFilter(McBcrMessage.BCR_INTENT));

        DciSE4710 imager = new DciSE4710(app);
        imager.command("?scan=true");
        for (int i = 0; i < 300 && values.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("CODE_128 SE4710-0042"), values);
    }
}
