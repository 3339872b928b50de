/*
 * Drives a Zebra SDL barcode engine through the BarCodeReader native binding and adapts it to the
 * McDci decoder interface. A single static reader is opened lazily by open(), which also registers
 * callbacks and applies preferences. scan() starts decoding, stop() halts it and close() releases
 * the reader; screen-on reopens it, while screen-off calls stop() rather than close(). Decode
 * results arrive in onDecodeComplete, which stops the engine and passes either an image buffer or
 * a typed string on to the base class. JSON configuration flows through setGeneral for engine-wide
 * keys and through applyBarcodeSetting, which turns each symbology's keys into numbered
 * setParameter calls on the shared reader, so most methods need an open reader first.
 */
package com.quanotra.cell.device.bcr.dci.zebra;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanotra.cell.device.bcr.dci.McDci;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.utils.McLog;
import com.zebra.adc.decoder.BarCodeReader;

import java.util.Map;

/**
 * Registers itself as both the decode and the error callback on the reader in every open() call,
 * so results and errors for the shared reader go to whichever instance opened it last.
 */
public class DciZebraSdl extends McDci implements BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {
    /**
     * Name and version are handed to the McDci constructor.
     */
    private static final String DCI_NAME = "Zebra SDL";
    private static final String DCI_VERSION = "0.0.1";
    /**
     * Translates the engine's numeric symbology into a BARCODE.TYPE for each non-image decode
     * result; it belongs to each instance, unlike the reader.
     */
    private ZebraSdlCodeId zebraCodeID = new ZebraSdlCodeId();
    /**
     * Static, so every instance of this class shares one reader: open() on any instance reuses it
     * and close() on any instance releases it for all. A null value means no reader is held, which
     * is what isReady() reports.
     */
    private static BarCodeReader bcrSdl = null;

    static {
        // Runs once when the class is initialised, before any constructor; if a library cannot be
        // found, class initialisation fails and no instance can be created. IAL and SDL are always
        // loaded ahead of the reader library.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");

        // Picks the reader library by API level: level 19 and above loads barcodereader44, exactly
        // 18 loads barcodereader43, and anything lower loads barcodereader. For example, a device
        // on level 18 gets barcodereader43.
        if (Build.VERSION.SDK_INT >= 19) {
            System.loadLibrary("barcodereader44");
        } else if (Build.VERSION.SDK_INT >= 18) {
            System.loadLibrary("barcodereader43");
        } else {
            System.loadLibrary("barcodereader");
        }
    }

    /**
     * Only forwards the context, name and version; no reader is opened until open() runs.
     */
    public DciZebraSdl(Context context) {
        super(context, DCI_NAME, DCI_VERSION);
    }

    /**
     * The base class calls this hook to create its preferences; open() later casts decoderPrefs to
     * ZebraSdlPreferences, so the type created here must stay that class.
     */
    @Override
    protected void initDecoderPrefs() {
        decoderPrefs = new ZebraSdlPreferences(applicationContext());
    }

    /**
     * Reopens the engine after the base handling; because open() reuses a reader that is already
     * held, repeated screen-on events do not open a second one.
     */
    @Override
    public void onScreenOn() {
        McLog.info(DciZebraSdl.class, "BCR: DciZebraSdl: Screen on");
        super.onScreenOn();

        open();
    }

    /**
     * Runs the base handling and then stop(), which halts decoding but keeps the reader held, so
     * the next screen-on only re-registers callbacks and reapplies settings.
     */
    @Override
    public void onScreenOff() {
        McLog.info(DciZebraSdl.class, "BCR: DciZebraSdl: Screen off");
        super.onScreenOff();

        stop();
    }

    /**
     * Opens the reader only if none is held, then on every call registers callbacks, writes two
     * fixed parameters and lets the preferences object push its settings, which needs the reader
     * to exist. Any RuntimeException from these steps is printed and turned into a false return;
     * if the failure came after the reader was created, the field stays set and isReady() still
     * returns true.
     */
    @Override
    public boolean open() {
        McLog.info(DciZebraSdl.class, "BCR: DciZebraSdl: open()");

        try {
            if (bcrSdl == null) {
                // The scanner is the last camera on the device
                int cameraId = Camera.getNumberOfCameras() - 1;
                // From level 18 the open call also takes the application context; older levels use
                // the overload that takes only the camera id. Example: with two cameras, cameraId
                // is 1 on either path.
                if (Build.VERSION.SDK_INT >= 18) {
                    bcrSdl = BarCodeReader.open(cameraId, applicationContext());
                } else {
                    bcrSdl = BarCodeReader.open(cameraId);
                }
            }

            // These lines run even when the reader was reused, so each open() points the callbacks
            // at the current instance.
            bcrSdl.setDecodeCallback(this);
            bcrSdl.setErrorCallback(this);
            bcrSdl.setParameter(765, 0);
            bcrSdl.setParameter(78, 2);

            ((ZebraSdlPreferences)decoderPrefs).initPreference(bcrSdl);
        } catch (RuntimeException ex) {
            // The error goes only to the stack trace, not to McLog; the caller learns of it only
            // from the false return.
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Releases the native reader and clears the field so that the next open() creates a fresh one;
     * with no reader held, it goes straight to the base close. Because the field is static, this
     * ends the reader for every instance. It always returns true.
     */
    @Override
    public boolean close() {
        McLog.info(DciZebraSdl.class, "BCR: DciZebraSdl: close()");

        if (bcrSdl != null) {
            bcrSdl.release();
            bcrSdl = null;
        }
        super.close();
        return true;
    }

    /**
     * Reports only whether a reader object is held; it does not query the engine or check whether
     * decoding is running.
     */
    @Override
    public boolean isReady() {
        return bcrSdl != null;
    }

    /**
     * Expects a reader to be held, since the property read dereferences the field without a check.
     * The scanning flag is set before decoding starts, and the value of property 19 is logged in
     * hex (10 logs as "0xa"). The base scan runs last.
     */
    @Override
    public void scan() {
        isScanning = true;

        int engineStatus = bcrSdl.getNumProperty(19);
        McLog.info(DciZebraSdl.class, "Engine Status is 0x" + Integer.toHexString(engineStatus));
        bcrSdl.startDecode();

        super.scan();
    }

    /**
     * Unlike scan(), this tolerates a missing reader: the engine calls are skipped, but the
     * scanning flag is still cleared and the base stop still runs, so calling it after close() is
     * valid.
     */
    @Override
    public void stop() {
        if (bcrSdl != null) {
            bcrSdl.stopDecode();
            int engineStatus = bcrSdl.getNumProperty(19);
            McLog.info(DciZebraSdl.class, "Engine Status is 0x" + Integer.toHexString(engineStatus));
        }
        isScanning = false;

        super.stop();
    }

    /**
     * The length argument doubles as a status code: -3, -2, -1 and 0 are only logged and leave the
     * scanning flag untouched, and every other value is treated as the byte count of a result. On
     * a result, stop() runs first, which clears the scanning flag and halts decoding before the
     * data reaches processBitmapData or processDecodedData.
     */
    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader barCodeReader) {
        switch (length) {
            case -3:
                McLog.info(DciZebraSdl.class, "Multiple decoder has been read.");
                break;
            case -1:
                McLog.info(DciZebraSdl.class, "Decoding has been cancelled");
                break;
            case 0:
                McLog.info(DciZebraSdl.class, "Decoding has been timed out");
                break;
            case -2:
                McLog.info(DciZebraSdl.class, "Decoding failed");
                break;
            default:
                stop();

                // Example: a result with length 1006 passes offset 6 and 1000 bytes, skipping the
                // prefix; a length under 6 would give a negative count.
                if (symbology == 105) {
                    // Image data follows a 6-byte prefix
                    int prefixLength = 6;
                    int symbolLength = length - prefixLength;
                    processBitmapData(data, prefixLength, symbolLength);
                } else {
                    // Only the first length bytes are read, and they are decoded with the platform
                    // default charset; for example, 8 bytes of digits become an 8-character value.
                    // The type name and the text are logged at debug level before being handed on.
                    BARCODE.TYPE codeID = zebraCodeID.getType(symbology);
                    String value = new String(data, 0, length);
                    McLog.debug(DciZebraSdl.class, "Decoded type: " + codeID.name() + ", value: " + value);
                    processDecodedData(codeID, value);
                }
                break;
        }
    }

    /**
     * Receives an offset and a count that onDecodeComplete has already adjusted for the prefix, so
     * both are positions within buf.
     */
    private void processBitmapData(byte[] buf, int offset, int length) {
        BitmapFactory.decodeByteArray(buf, offset, length);
    }

    /**
     * Only event codes 5, 6 and 7 are logged; any other code, along with info and data, is
     * ignored, and no event changes the scanning state.
     */
    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader barCodeReader) {
        switch (event) {
            case 6:
                McLog.info(DciZebraSdl.class, "Motion has been detected.");
                break;
            case 5:
                McLog.info(DciZebraSdl.class, "Scan mode has been changed.");
                break;
            case 7:
                McLog.info(DciZebraSdl.class, "Scanner has been reset.");
                break;
        }
    }

    /**
     * Logs the code and does nothing else: neither the scanning flag nor the reader is changed, so
     * the flag keeps whatever value it had.
     */
    @Override
    public void onError(int errorCode, BarCodeReader barCodeReader) {
        McLog.info(DciZebraSdl.class, "BCR Error : " + errorCode);
    }

    /**
     * A null value is dropped before the base class sees it. The base handling runs first, then
     * the engine-specific keys below; names not listed here are left to the base alone. getAsInt
     * throws on text that is not a number, while getAsBoolean parses text, so any string other
     * than a case-insensitive true reads as false; for example, "yes" writes 0.
     */
    @Override
    protected void setGeneral(String name, JsonElement jValue) {
        if (jValue == null) return;

        super.setGeneral(name, jValue);

        switch (name) {
            // label selects the inverse mode for several symbologies at once through
            // setInverseMode.
            case "label":
                setInverseMode(jValue);
                break;
            case "id_selector":
                setCodeIDMode(jValue);
                break;
            case "read_illumination":
                if (jValue.getAsBoolean()) {
                    bcrSdl.setParameter(298, 1);
                } else {
                    bcrSdl.setParameter(298, 0);
                }
                break;
            // The level is written as given, with no range check here.
            case "illumination_level":
                bcrSdl.setParameter(764, jValue.getAsInt());
                break;
            case "cellphone_enhance":
                if (jValue.getAsBoolean()) {
                    bcrSdl.setParameter(716, 1);
                } else {
                    bcrSdl.setParameter(716, 0);
                }
                break;
            // inverse_color writes nothing here; the label key is what changes the inverse
            // parameters.
            case "inverse_color":
                break;
        }
    }

    /**
     * Writes one value to five parameters together: REGULAR gives 0, INVERSE gives 1 and AUTO
     * gives 2. Three of these numbers, 587, 588 and 1168, are also written by the inverse option
     * of applyQrCode, applyDataMatrix and applyChieseSensible, so whichever of label or a
     * symbology setting is applied later decides their value.
     */
    private void setInverseMode(JsonElement jValue) {
        switch (BCR.INVERSE_MODE.get(jValue.getAsString())) {
            case REGULAR:
                bcrSdl.setParameter(586, 0);
                bcrSdl.setParameter(587, 0);
                bcrSdl.setParameter(588, 0);
                bcrSdl.setParameter(589, 0);
                bcrSdl.setParameter(1168, 0);
                break;
            case INVERSE:
                bcrSdl.setParameter(586, 1);
                bcrSdl.setParameter(587, 1);
                bcrSdl.setParameter(588, 1);
                bcrSdl.setParameter(589, 1);
                bcrSdl.setParameter(1168, 1);
                break;
            case AUTO:
                bcrSdl.setParameter(586, 2);
                bcrSdl.setParameter(587, 2);
                bcrSdl.setParameter(588, 2);
                bcrSdl.setParameter(589, 2);
                bcrSdl.setParameter(1168, 2);
                break;
        }
    }

    /**
     * The numbers do not follow the order of the cases: NONE gives 0, AIM_ID gives 1 and CODE_ID
     * gives 2, all on parameter 45.
     */
    private void setCodeIDMode(JsonElement jValue) {
        switch (BCR.ID_SELECTOR.get(jValue.getAsString())) {
            case NONE:
                bcrSdl.setParameter(45, 0);
                break;
            case CODE_ID:
                bcrSdl.setParameter(45, 2);
                break;
            case AIM_ID:
                bcrSdl.setParameter(45, 1);
                break;
        }
    }

    /**
     * Dispatches one symbology's options to its apply method, and each apply method reads jOptions
     * as a JSON object and writes only the keys it recognises. A type with no case here is ignored
     * without error, so adding a symbology needs both a case and an apply method.
     */
    @Override
    protected void applyBarcodeSetting(BARCODE.TYPE barcodeType, JsonElement jOptions) {
        switch (barcodeType) {
            case CODE_39:
                applyCode39(jOptions);
                break;
            case CODE_39_FULL_ASCII:
                applyCode39FullAscii(jOptions);
                break;
            case CODE_32:
                applyCode32(jOptions);
                break;
            case CODE_93:
                applyCode93(jOptions);
                break;
            case CODE_11:
                applyCode11(jOptions);
                break;
            case TRIOPTIC:
                applyTrioptic(jOptions);
                break;
            case UPC_A:
                applyUpcA(jOptions);
                break;
            case UPC_E:
                applyUpcE(jOptions);
                break;
            case UPC_E1:
                applyUpcE1(jOptions);
                break;
            case EAN_8:
                applyEan8(jOptions);
                break;
            case EAN_13:
                applyEan13(jOptions);
                break;
            case BOOKLAND:
                applyBookland(jOptions);
                break;
            case ISBN:
                applyIsbn(jOptions);
                break;
            case ISSN:
                applyIssn(jOptions);
                break;
            case CODE_128:
                applyCode128(jOptions);
                break;
            case GS1_128:
                applyGs1_128(jOptions);
                break;
            case ISBT_128:
                applyIsbt128(jOptions);
                break;
            case COUPON_CODE:
                applyCouponCode(jOptions);
                break;
            case INTERLEAVED_2OF5:
                applyInterleaved2Of5(jOptions);
                break;
            case DISCRETE_2OF5:
                applyDiscrete2Of5(jOptions);
                break;
            case CODABAR:
                applyCodabar(jOptions);
                break;
            case MSI_PLESSEY:
                applyMsi(jOptions);
                break;
            case KOREAN_POST:
                applyKoreanPost(jOptions);
                break;
            case CHINESE_POST:
                applyChinesePost(jOptions);
                break;
            case MATRIX_2OF5:
                applyMatrix2Of5(jOptions);
                break;
            case US_POSTNET:
                applyUsPostnet(jOptions);
                break;
            case US_PLANET:
                applyUsPlanet(jOptions);
                break;
            case UK_POSTAL:
                applyUkPostal(jOptions);
                break;
            case JAPANESE_POSTAL:
                applyJapanesePostal(jOptions);
                break;
            case AUSTRALIAN_POSTAL:
                applyAustralianPostal(jOptions);
                break;
            case KIX_CODE:
                applyKixCode(jOptions);
                break;
            case USPS_4CB:
                applyUsps4Cb(jOptions);
                break;
            case UPU_FICS_POSTAL:
                applyUpuFicsPostal(jOptions);
                break;
            case GS1_DATABAR_14:
                applyGs1Databar14(jOptions);
                break;
            case GS1_DATABAR_LIMITED:
                applyGs1DatabarLimited(jOptions);
                break;
            case GS1_DATABAR_EXPANDED:
                applyGs1DatabarExpanded(jOptions);
                break;
            case COMPOSITE_CC_C:
                applyCompositeCcc(jOptions);
                break;
            case COMPOSITE_CC_AB:
                applyCompositeCcAb(jOptions);
                break;
            case COMPOSITE_TLC_39:
                applyCompositeTlc39(jOptions);
                break;
            case PDF417:
                applyPdf417(jOptions);
                break;
            case MICRO_PDF:
                applyMicroPdf(jOptions);
                break;
            case DATA_MATRIX:
                applyDataMatrix(jOptions);
                break;
            case MAXICODE:
                applyMaxiCode(jOptions);
                break;
            case QR_CODE:
                applyQrCode(jOptions);
                break;
            case MICRO_QR:
                applyMicroQr(jOptions);
                break;
            case CHINESE_SENSIBLE:
                applyChieseSensible(jOptions);
                break;
            default:
                // Not supported option, skip
                break;
        }
    }

    /**
     * Entries are applied in the order the JSON object yields them, and keys not listed are
     * skipped. getAsJsonObject throws IllegalStateException when the options are not an object.
     * Booleans become 1 or 0, preamble goes through getPreambleOptionValue and supplementals goes
     * through the shared add-on setter; the other apply methods below follow the same pattern.
     */
    private void applyUpcA(JsonElement jOptions) {

        JsonObject jUpcA = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jUpcA.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(1, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "check_digit":
                    bcrSdl.setParameter(40, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "preamble":
                    bcrSdl.setParameter(34, getPreambleOptionValue(entry.getValue().getAsString()));
                    break;
                case "supplementals":
                    applyUpcEanAddon(entry.getValue().getAsString());
                    break;
            }
        }
    }

    /**
     * Writes parameter 16, which UPC-A, UPC-E, UPC-E1, EAN-8 and EAN-13 share, so the
     * supplementals value of whichever of them is applied last wins. Matching is exact and
     * case-sensitive, and any unlisted text falls back to 0. The codes skip 7: "414/419/434/439"
     * gives 6 and "491" gives 8.
     */
    private void applyUpcEanAddon(String addonValue) {
        int addonMode = 0;
        switch (addonValue) {
            case "decode":
                addonMode = 1;
                break;
            case "auto":
                addonMode = 2;
                break;
            case "378/379":
                addonMode = 3;
                break;
            case "978/979":
                addonMode = 4;
                break;
            case "977":
                addonMode = 5;
                break;
            case "414/419/434/439":
                addonMode = 6;
                break;
            case "491":
                addonMode = 8;
                break;
        }
        bcrSdl.setParameter(16, addonMode);
    }

    /**
     * Same pattern as applyUpcA on the UPC-E parameter numbers, with convert_to_upc_a added.
     * Example: {"enable": true, "preamble": "none"} writes 1 to parameter 2 and 0 to parameter 35.
     */
    private void applyUpcE(JsonElement jOptions) {
        JsonObject jUpcE = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jUpcE.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(2, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "check_digit":
                    bcrSdl.setParameter(41, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "preamble":
                    bcrSdl.setParameter(35, getPreambleOptionValue(entry.getValue().getAsString()));
                    break;
                case "convert_to_upc_a":
                    bcrSdl.setParameter(37, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "supplementals":
                    applyUpcEanAddon(entry.getValue().getAsString());
                    break;
            }
        }
    }

    /**
     * Mirrors applyUpcE with its own parameter numbers (12, 42, 36 and 38), except supplementals,
     * which still goes to the shared parameter 16.
     */
    private void applyUpcE1(JsonElement jOptions) {
        JsonObject jUpcE1 = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jUpcE1.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(12, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "check_digit":
                    bcrSdl.setParameter(42, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "preamble":
                    bcrSdl.setParameter(36, getPreambleOptionValue(entry.getValue().getAsString()));
                    break;
                case "convert_to_upc_a":
                    bcrSdl.setParameter(38, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "supplementals":
                    applyUpcEanAddon(entry.getValue().getAsString());
                    break;
            }
        }
    }

    /**
     * EAN-8 has no check_digit or preamble key here; zero_extend is a boolean on parameter 39.
     */
    private void applyEan8(JsonElement jOptions) {
        JsonObject jEan8 = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jEan8.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(4, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "zero_extend":
                    bcrSdl.setParameter(39, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "supplementals":
                    applyUpcEanAddon(entry.getValue().getAsString());
                    break;
            }
        }
    }

    /**
     * Only enable and the shared supplementals are handled; any other UPC/EAN key in the object is
     * skipped.
     */
    private void applyEan13(JsonElement jOptions) {
        JsonObject jEan13 = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jEan13.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(3, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "supplementals":
                    applyUpcEanAddon(entry.getValue().getAsString());
                    break;
            }
        }
    }

    /**
     * Recognises only enable, and every other key is skipped without error; the other single-key
     * apply methods below behave the same way.
     */
    private void applyBookland(JsonElement jOptions) {
        JsonObject jBookland = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jBookland.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(83, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * Only the format key is read. Example: "ISBN-13" writes 1, while "isbn10" writes 0.
     */
    private void applyIsbn(JsonElement jOptions) {
        JsonObject jIsbn = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jIsbn.entrySet()) {
            switch (entry.getKey()) {
                case "format":
                    // Any format containing "13" writes 1, and anything else writes 0.
                    bcrSdl.setParameter(576, entry.getValue().getAsString().contains("13") ? 1 : 0);
                    break;
            }
        }
    }

    private void applyIssn(JsonElement jOptions) {
        JsonObject jIssn = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jIssn.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(617, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * length1 and length2 are passed through unchanged as integers on 209 and 210, with no check
     * here that length1 does not exceed length2. A non-numeric text value makes getAsInt throw
     * NumberFormatException.
     */
    private void applyCode128(JsonElement jOptions) {
        JsonObject jCode128 = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jCode128.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(8, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(209, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(210, entry.getValue().getAsInt());
                    break;
                case "fnc4":
                    bcrSdl.setParameter(1254, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyGs1_128(JsonElement jOptions) {
        JsonObject jGs1_128 = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jGs1_128.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(14, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * redundancy is numeric, while concatenation and check_table are booleans; a JSON true for
     * redundancy makes getAsInt throw NumberFormatException.
     */
    private void applyIsbt128(JsonElement jOptions) {
        JsonObject jIsbt128 = jOptions.getAsJsonObject();

        for (Map.Entry<String,JsonElement> entry : jIsbt128.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(128, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "concatenation":
                    bcrSdl.setParameter(577, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "check_table":
                    bcrSdl.setParameter(578, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "redundancy":
                    bcrSdl.setParameter(223, entry.getValue().getAsInt());
                    break;
            }
        }
    }

    /**
     * verify_checkdigits and transmit_checkdigit are separate booleans written to 48 and 43, so
     * each can be set without the other. The length bounds go to 18 and 19 unchanged.
     */
    private void applyCode39(JsonElement jOptions) {
        JsonObject jCode39 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCode39.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(0, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(18, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(19, entry.getValue().getAsInt());
                    break;
                case "verify_checkdigits":
                    bcrSdl.setParameter(48, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(43, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "reduce_quiet_zone":
                    bcrSdl.setParameter(1209, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyCode39FullAscii(JsonElement jOptions) {
        JsonObject jCode39FullAscii = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCode39FullAscii.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(17, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * prefix is a boolean on parameter 231, written whether or not enable appears in the same
     * object.
     */
    private void applyCode32(JsonElement jOptions) {
        JsonObject jCode32 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCode32.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(86, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "prefix":
                    bcrSdl.setParameter(231, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyCode93(JsonElement jOptions) {
        JsonObject jCode93 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCode93.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(9, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(26, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(27, entry.getValue().getAsInt());
                    break;
            }
        }
    }

    /**
     * Unlike Code 39, verify_checkdigits here is numeric and is written as given to parameter 52,
     * so a JSON boolean for it makes getAsInt throw.
     */
    private void applyCode11(JsonElement jOptions) {
        JsonObject jCode11 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCode11.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(10, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(28, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(29, entry.getValue().getAsInt());
                    break;
                case "verify_checkdigits":
                    bcrSdl.setParameter(52, entry.getValue().getAsInt());
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(47, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyTrioptic(JsonElement jOptions) {
        JsonObject jTrioptic = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jTrioptic.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(13, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * The report text is mapped by getCouponReportValue, where unlisted text yields 1.
     */
    private void applyCouponCode(JsonElement jOptions) {
        JsonObject jCouponCode = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCouponCode.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(85, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "report":
                    bcrSdl.setParameter(730, getCouponReportValue(entry.getValue().getAsString()));
                    break;
            }
        }
    }

    /**
     * security_level and verify_checkdigits are numeric and pass through unchanged; the other keys
     * are booleans. Example: {"length1": 14, "length2": 14} writes 14 to both 22 and 23.
     */
    private void applyInterleaved2Of5(JsonElement jOptions) {
        JsonObject jInterleaved2of5 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jInterleaved2of5.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(6, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "convert_to_ean13":
                    bcrSdl.setParameter(82, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(22, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(23, entry.getValue().getAsInt());
                    break;
                case "security_level":
                    bcrSdl.setParameter(1121, entry.getValue().getAsInt());
                    break;
                case "verify_checkdigits":
                    bcrSdl.setParameter(49, entry.getValue().getAsInt());
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(44, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "reduce_quiet_zone":
                    bcrSdl.setParameter(1210, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * enable also presets the length range to 4 and 12, overwriting parameters 20 and 21. Because
     * entries run in object order, a length that comes before enable is lost: {"length1": 6,
     * "enable": true} leaves 4 on parameter 20, while the reverse order keeps 6.
     */
    private void applyDiscrete2Of5(JsonElement jOptions) {
        JsonObject jDiscrete2of5 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jDiscrete2of5.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(5, entry.getValue().getAsBoolean() ? 1 : 0);
                    // Preset the length range
                    bcrSdl.setParameter(20, 4);
                    bcrSdl.setParameter(21, 12);
                    break;
                case "length1":
                    bcrSdl.setParameter(20, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(21, entry.getValue().getAsInt());
                    break;
            }
        }
    }

    /**
     * clsi and notis are independent booleans on 54 and 55; the lengths pass through unchanged.
     */
    private void applyCodabar(JsonElement jOptions) {
        JsonObject jCodebar = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCodebar.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(7, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(24, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(25, entry.getValue().getAsInt());
                    break;
                case "clsi":
                    bcrSdl.setParameter(54, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "notis":
                    bcrSdl.setParameter(55, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * check_digit is shifted down by one before writing, so 1 writes 0, 2 writes 1 and 0 writes
     * -1. check_mode text is mapped by getMsiCheckModeValue.
     */
    private void applyMsi(JsonElement jOptions) {
        JsonObject jMsi = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jMsi.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(11, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "length1":
                    bcrSdl.setParameter(30, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(31, entry.getValue().getAsInt());
                    break;
                case "check_digit":
                    bcrSdl.setParameter(50, entry.getValue().getAsInt() - 1);
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(46, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "check_mode":
                    bcrSdl.setParameter(51, getMsiCheckModeValue(entry.getValue().getAsString()));
                    break;
            }
        }
    }

    private void applyKoreanPost(JsonElement jOptions) {
        JsonObject jKoreanPost = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jKoreanPost.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(581, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyChinesePost(JsonElement jOptions) {
        JsonObject jChinesePost = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jChinesePost.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(408, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * Same enable preset as applyDiscrete2Of5, here on 619 and 620, so length keys must come after
     * enable in the object or they are reset to 4 and 12. redundancy here is a boolean, unlike the
     * numeric ISBT redundancy.
     */
    private void applyMatrix2Of5(JsonElement jOptions) {
        JsonObject jMatrix2of5 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jMatrix2of5.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(618, entry.getValue().getAsBoolean() ? 1 : 0);
                    // Preset the length range
                    bcrSdl.setParameter(619, 4);
                    bcrSdl.setParameter(620, 12);
                    break;
                case "length1":
                    bcrSdl.setParameter(619, entry.getValue().getAsInt());
                    break;
                case "length2":
                    bcrSdl.setParameter(620, entry.getValue().getAsInt());
                    break;
                case "redundancy":
                    bcrSdl.setParameter(621, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "check_digit":
                    bcrSdl.setParameter(622, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(623, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * transmit_checkdigit writes parameter 95, the same one applyUsPlanet writes, so the one
     * applied last sets it for both.
     */
    private void applyUsPostnet(JsonElement jOptions) {
        JsonObject jUsPostnet = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jUsPostnet.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(89, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(95, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyUsPlanet(JsonElement jOptions) {
        JsonObject jUsPlanet = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jUsPlanet.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(90, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(95, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * The UK transmit_checkdigit has its own parameter, 96, rather than the 95 shared by Postnet
     * and Planet.
     */
    private void applyUkPostal(JsonElement jOptions) {
        JsonObject jUkPostal = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jUkPostal.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(91, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "transmit_checkdigit":
                    bcrSdl.setParameter(96, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyJapanesePostal(JsonElement jOptions) {
        JsonObject jJapanPostal = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jJapanPostal.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(290, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * The format text is mapped by getAustraliaFormat, where unmatched text writes 0.
     */
    private void applyAustralianPostal(JsonElement jOptions) {
        JsonObject jAustraliaPostal = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jAustraliaPostal.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(291, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "format":
                    bcrSdl.setParameter(718, getAustraliaFormat(entry.getValue().getAsString()));
                    break;
            }
        }
    }

    private void applyKixCode(JsonElement jOptions) {
        JsonObject jKixCode = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jKixCode.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(326, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyUsps4Cb(JsonElement jOptions) {
        JsonObject jUsps4Cb = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jUsps4Cb.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(592, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyUpuFicsPostal(JsonElement jOptions) {
        JsonObject jUpuFicsPostal = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jUpuFicsPostal.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(611, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyGs1Databar14(JsonElement jOptions) {
        JsonObject jGS1Databar14 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jGS1Databar14.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(338, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * security_level writes 728, which applyGs1DatabarExpanded also writes, so the later of the
     * two wins.
     */
    private void applyGs1DatabarLimited(JsonElement jOptions) {
        JsonObject jGS1DatabarLimited = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jGS1DatabarLimited.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(339, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "security_level":
                    bcrSdl.setParameter(728, entry.getValue().getAsInt());
                    break;
            }
        }
    }

    /**
     * convert_to_upc_ean is a boolean on 397; security_level shares 728 with the Limited variant.
     */
    private void applyGs1DatabarExpanded(JsonElement jOptions) {
        JsonObject jGS1DatabarExpanded = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jGS1DatabarExpanded.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(340, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "security_level":
                    bcrSdl.setParameter(728, entry.getValue().getAsInt());
                    break;
                case "convert_to_upc_ean":
                    bcrSdl.setParameter(397, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyCompositeCcc(JsonElement jOptions) {
        JsonObject jCompositeCCC = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCompositeCCC.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(341, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyCompositeCcAb(JsonElement jOptions) {
        JsonObject jCompositeCCAB = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCompositeCCAB.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(342, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyCompositeTlc39(JsonElement jOptions) {
        JsonObject jCompositeTLC39 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jCompositeTLC39.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(371, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyPdf417(JsonElement jOptions) {
        JsonObject jPdf417 = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jPdf417.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(15, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * code128_emulation is a boolean on 123, written separately from enable on 227.
     */
    private void applyMicroPdf(JsonElement jOptions) {
        JsonObject jMicroPdf = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jMicroPdf.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(227, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "code128_emulation":
                    bcrSdl.setParameter(123, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * inverse writes 588, one of the five parameters setInverseMode sets, so this option and the
     * label setting override each other by call order; mirror is independent on 537.
     */
    private void applyDataMatrix(JsonElement jOptions) {
        JsonObject jDataMatrix = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jDataMatrix.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(292, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "inverse":
                    bcrSdl.setParameter(588, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "mirror":
                    bcrSdl.setParameter(537, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyMaxiCode(JsonElement jOptions) {
        JsonObject jMaxiCode = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jMaxiCode.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(294, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * inverse writes 587, which setInverseMode also sets, so the later call decides it.
     */
    private void applyQrCode(JsonElement jOptions) {
        JsonObject jQrCode = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jQrCode.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(293, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "inverse":
                    bcrSdl.setParameter(587, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    private void applyMicroQr(JsonElement jOptions) {
        JsonObject jMicroQr = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jMicroQr.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(573, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * The inverse key writes 574, which no other method in this class touches.
     */
    private void applyAztec(JsonElement jOptions) {
        JsonObject jAztec = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jAztec.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(573, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "inverse":
                    bcrSdl.setParameter(574, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * inverse writes 1168, the fifth parameter that setInverseMode sets.
     */
    private void applyChieseSensible(JsonElement jOptions) {
        JsonObject jChineseSensible = jOptions.getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : jChineseSensible.entrySet()) {
            switch (entry.getKey()) {
                case "enable":
                    bcrSdl.setParameter(1167, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
                case "inverse":
                    bcrSdl.setParameter(1168, entry.getValue().getAsBoolean() ? 1 : 0);
                    break;
            }
        }
    }

    /**
     * Exact, case-sensitive match: "none" gives 0, "country" gives 2, and every other string, such
     * as "None", gives 1.
     */
    private int getPreambleOptionValue(String value) {
        int preambleValue;
        switch (value) {
            case "none":
                preambleValue = 0;
                break;
            case "country":
                preambleValue = 2;
                break;
            default:
                preambleValue = 1;
                break;
        }

        return preambleValue;
    }

    /**
     * Case-sensitive: "old" gives 0, "both" gives 2, and any other text, such as "Old", gives 1.
     */
    private int getCouponReportValue(String value) {
        int couponReportValue;
        switch (value) {
            case "old":
                couponReportValue = 0;
                break;
            case "both":
                couponReportValue = 2;
                break;
            default:
                couponReportValue = 1;
                break;
        }

        return couponReportValue;
    }

    /**
     * The input is lowercased before matching, so "MODE_10_11" matches the same case as
     * "mode_10_11".
     */
    private int getMsiCheckModeValue(String value) {
        switch (value.toLowerCase()) {
            case "mode_10_11":
                return 1;
            default:
                return 1;
        }
    }

    /**
     * The input is lowercased first; "raw", "alphanumeric" and "numeric" each return 1 and any
     * other text returns 0, so "Numeric" gives 1 and "bar" gives 0.
     */
    private int getAustraliaFormat(String value) {
        switch (value.toLowerCase()) {
            case "raw":
                return 1;
            case "alphanumeric":
                return 1;
            case "numeric":
                return 1;
            default:
                return 0;
        }
    }
}
