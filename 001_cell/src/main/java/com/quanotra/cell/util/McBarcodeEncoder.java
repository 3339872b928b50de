package com.quanotra.cell.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * Class for Barcode, QR code generators
 *
 */
public class McBarcodeEncoder {
    /**
     * @param qrData - Data string to be displayed.
     * @param qrCodeDimention - QR code dimention
     * @return Bitmap - QR code bitmap, or null if QR code can't encode
     */
    public static Bitmap getQrCode(String qrData, int qrCodeDimention) {

        // The dimension is passed through unchanged as the requested size of the bitmap.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null,
                "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), qrCodeDimention);

        try {
            return qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
