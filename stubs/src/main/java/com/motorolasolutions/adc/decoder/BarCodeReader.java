// Stand-in for the SE4710 imager's vendor interface com.motorolasolutions.adc.decoder.BarCodeReader:
// a decode reads the picture that the system property "barcodereader.picture" names (a PNG/JPEG file),
// decodes it with zxing core and reports it through DecodeCallback with the engine's (SSI) code type.
package com.motorolasolutions.adc.decoder;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class BarCodeReader {
    public static final String PICTURE_PROPERTY = "barcodereader.picture";

    private static final Map<BarcodeFormat, Integer> CODE_TYPES = new EnumMap<>(BarcodeFormat.class);
    static {
        CODE_TYPES.put(BarcodeFormat.CODE_39, 0x01);
        CODE_TYPES.put(BarcodeFormat.CODABAR, 0x02);
        CODE_TYPES.put(BarcodeFormat.CODE_128, 0x03);
        CODE_TYPES.put(BarcodeFormat.ITF, 0x06);
        CODE_TYPES.put(BarcodeFormat.CODE_93, 0x07);
        CODE_TYPES.put(BarcodeFormat.UPC_A, 0x08);
        CODE_TYPES.put(BarcodeFormat.UPC_E, 0x09);
        CODE_TYPES.put(BarcodeFormat.EAN_8, 0x0a);
        CODE_TYPES.put(BarcodeFormat.EAN_13, 0x0b);
        CODE_TYPES.put(BarcodeFormat.PDF_417, 0x11);
        CODE_TYPES.put(BarcodeFormat.DATA_MATRIX, 0x1b);
        CODE_TYPES.put(BarcodeFormat.QR_CODE, 0x1c);
        CODE_TYPES.put(BarcodeFormat.MAXICODE, 0x25);
        CODE_TYPES.put(BarcodeFormat.AZTEC, 0x2d);
        CODE_TYPES.put(BarcodeFormat.RSS_14, 0x30);
        CODE_TYPES.put(BarcodeFormat.RSS_EXPANDED, 0x32);
    }

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface PictureCallback {
        void onPictureTaken(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, BarCodeReader reader);
    }

    public interface VideoCallback {
        void onVideoFrame(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    private DecodeCallback mDecodeCallback;
    private final Map<Integer, Integer> mParameters = new HashMap<>();

    public static BarCodeReader open() {
        return new BarCodeReader();
    }

    public static BarCodeReader open(Context context) {
        return new BarCodeReader();
    }

    public void setDecodeCallback(DecodeCallback cb) {
        mDecodeCallback = cb;
    }

    /** Decodes the named picture; a barcode found is reported at once, else the decode stays pending. */
    public void startDecode() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || mDecodeCallback == null) {
            return;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            Integer type = CODE_TYPES.get(result.getBarcodeFormat());
            byte[] data = result.getText().getBytes(StandardCharsets.ISO_8859_1);
            mDecodeCallback.onDecodeComplete(type == null ? 0 : type, data.length, data, this);
        } catch (IOException | NotFoundException e) {
            // nothing readable in the picture: the decode stays pending until stopDecode
        }
    }

    public int startHandsFreeDecode(int mode) {
        startDecode();
        return 0;
    }

    public void stopDecode() {
    }

    public void stopPreview() {
    }

    /**
     * The callback is never called, so no picture arrives; the vendor reader delivers the taken
     * image to it.
     */
    public void takePicture(PictureCallback cb) {
    }

    public int setParameter(int param, int value) {
        mParameters.put(param, value);
        return 0;
    }

    public int getNumParameter(int param) {
        Integer value = mParameters.get(param);
        return value == null ? -1 : value;
    }

    public void release() {
        mDecodeCallback = null;
    }
}
