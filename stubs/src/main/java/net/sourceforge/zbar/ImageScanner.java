// Stand-in for ZBar's Java binding net.sourceforge.zbar.ImageScanner: decodes Y800 frames with zxing core
// and reports the results under ZBar's type numbers.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private static final Map<BarcodeFormat, Integer> TYPES = new LinkedHashMap<>();
    static {
        TYPES.put(BarcodeFormat.EAN_8, Symbol.EAN8);
        TYPES.put(BarcodeFormat.UPC_E, Symbol.UPCE);
        TYPES.put(BarcodeFormat.UPC_A, Symbol.UPCA);
        TYPES.put(BarcodeFormat.EAN_13, Symbol.EAN13);
        TYPES.put(BarcodeFormat.ITF, Symbol.I25);
        TYPES.put(BarcodeFormat.RSS_14, Symbol.DATABAR);
        TYPES.put(BarcodeFormat.RSS_EXPANDED, Symbol.DATABAR_EXP);
        TYPES.put(BarcodeFormat.CODABAR, Symbol.CODABAR);
        TYPES.put(BarcodeFormat.CODE_39, Symbol.CODE39);
        TYPES.put(BarcodeFormat.PDF_417, Symbol.PDF417);
        TYPES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
        TYPES.put(BarcodeFormat.CODE_93, Symbol.CODE93);
        TYPES.put(BarcodeFormat.CODE_128, Symbol.CODE128);
    }

    private final Set<Integer> mDisabled = new HashSet<>();
    private List<Symbol> mResults = new ArrayList<>();

    /**
     * Only ENABLE is kept here, and symbology 0 matches no type, so it changes nothing. ZBar takes
     * 0 as every symbology and honours its other settings too.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        if (value != 0) {
            mDisabled.remove(symbology);
        } else {
            mDisabled.add(symbology);
        }
    }

    /** Returns the number of barcodes found in the image. */
    public int scanImage(Image image) {
        mResults = new ArrayList<>();
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (Map.Entry<BarcodeFormat, Integer> e : TYPES.entrySet()) {
            if (!mDisabled.contains(e.getValue())) {
                formats.add(e.getKey());
            }
        }
        if (formats.isEmpty() || image.getData() == null) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            Result[] found = new GenericMultipleBarcodeReader(reader)
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result r : found) {
                Integer type = TYPES.get(r.getBarcodeFormat());
                if (type != null) {
                    mResults.add(new Symbol(type, r.getText()));
                }
            }
        } catch (NotFoundException e) {
            // no barcode in the frame
        }
        return mResults.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(mResults);
    }
}
