/*
 * Runs a camera-based barcode engine through the native BarCodeReader library and exposes it
 * through the McDCI/MiDCI decoder interface. open() gets the reader and registers this object for
 * decode callbacks. scan() starts a decode, starts a ReadThread and posts doStop to end the
 * session after the configured read time. onDecodeComplete runs from the library, appends decoded
 * text to decodeDataString, and returns mCurrentState to idle; the read thread polls that text
 * every 100 ms and passes it to processDecodedData. Configuration URIs are routed by category to
 * per-symbology setters, which turn keys into numbered parameter writes through sendParam.
 */
package com.quanotra.cell.device.bcr.dci.zebra;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.device.bcr.dci.McReadThread;
import com.quanotra.cell.device.bcr.dci.MiDCI;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.system.McSystemProperties;
import com.quanotra.cell.utils.McConvert;
import com.zebra.adc.decoder.BarCodeReader;

public class DciZebraSDL extends McDCI implements MiDCI, SurfaceHolder.Callback, BarCodeReader.DecodeCallback, BarCodeReader.VideoCallback, BarCodeReader.PreviewCallback, BarCodeReader.PictureCallback {

    private static final String TAG = DciZebraSDL.class.getSimpleName();
    /**
     * Passed to the McDCI constructor as this decoder's name.
     */
    public static final String NAME = "se4710";


    /**
     * Separate log tag used only for the read-failure user event, so it can be filtered apart from
     * the debug output under TAG.
     */
    private static final String BLOG_TAG = "USER_EVENT_LOG";

    /**
     * getFirmwareVersion and isReady store this fixed string as both the version and the ID, since
     * nothing is read from the engine. checkFirmware compares DECODER_VERSION against this same
     * string.
     */
    private static final String FACTORY_FW_VERSION = "Motorola SDL";

    /**
     * Engine states held in mCurrentState. This class only ever assigns IDLE and DECODE; setIdle
     * still has a stop action for each of the others.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_DECODE = 1;
    static final int STATE_HANDSFREE = 2;
    static final int STATE_PREVIEW = 3;
    static final int STATE_SNAPSHOT = 4;
    static final int STATE_VIDEO = 5;

    // SDL
    public BarCodeReader mSDL = null;
    /**
     * doDecode sets this to DECODE; onDecodeComplete and setIdle set it back to IDLE. scan, the
     * read thread and doDecode read it to decide whether a decode may start.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * doSendParam overwrites this whenever parameter 138 is written.
     */
    private int trigMode = 0; // present trigger mode

    /**
     * Decoded text for the current decode. doDecode resets it to empty and onDecodeComplete
     * appends to it. ReadThread treats any non-zero length as a result being ready.
     */
    private String decodeDataString;
    /**
     * Parallel text built from each result's index, symbology and length; it is only logged.
     */
    private String decodeStatString;
    /**
     * Static, so every instance shares it. doDecode resets it to 0, and a -3 callback length sets
     * it from the symbology argument. Any value above 1 makes onDecodeComplete append " ; "
     * separators.
     */
    private static int decCount = 0;
    /**
     * Running count of successful callbacks that is never reset, so the "[n]" numbers in
     * decodeStatString keep rising across scans.
     */
    private int decodes = 0;
    /**
     * Event counters that are used only to number the onEvent log lines.
     */
    private int motionEvents = 0;
    private int modechgEvents = 0;
    /**
     * Latest output of processDecodedData; in the swsku mode a null value triggers a new decode
     * attempt.
     */
    private String resultString;

    /**
     * Controls only whether the failure indicator plays; setScreenOff leaves it untouched.
     */
    boolean isScreenOff = false;

    static {
        // These native libraries must load before any BarCodeReader call. The reader library is
        // chosen by API level: level 19 or higher loads barcodereader44, level 18 loads
        // barcodereader43, and anything lower loads barcodereader. For example, a device on API 21
        // gets barcodereader44.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");
        if (Build.VERSION.SDK_INT >= 19) { // Android 4.4
            System.loadLibrary("barcodereader44");
        } else if (Build.VERSION.SDK_INT >= 18) { // Android 4.3
            System.loadLibrary("barcodereader43");
        } else
            System.loadLibrary("barcodereader");
    }

    /**
     * Polls for the result of one scan session. The loop exits on a result, when mIsScanning is
     * cleared with no data (treated as a timeout), or when the thread is interrupted; after
     * exiting it cancels the pending doStop.
     */
    private class ReadThread extends McReadThread {

        @Override
        public void run() {
            // Nothing in this loop fills this packet, so processDecodedData receives whatever
            // barcode type a freshly built SsiPacket reports.
            SsiPacket reply = new SsiPacket();
            do {
                // A decode is restarted only when the engine is idle with no data collected.
                if(mCurrentState == STATE_IDLE && decodeDataString.length() == 0) {
                    doDecode();
                }
                // An empty result while the scan is still active means decoding goes on, so the
                // loop waits and then re-checks the condition.
                if(decodeDataString.length() == 0 && mIsScanning) {
                    McSerialIO.sleep(100);
                    continue;
                }

                if(decodeDataString.length() > 0) {
                    resultString = processDecodedData(reply.barcodeType(), decodeDataString);
                    // If the persist.sys.bcr.swsku system property is "1", a null result from
                    // processDecodedData does not end the session; the engine is restarted and
                    // polling continues. With any other value, the first data that arrives ends
                    // the scan whatever processDecodedData returns.
                    String isSWSKU = McSystemProperties.getString("persist.sys.bcr.swsku");
                    if( isSWSKU != null && !isSWSKU.isEmpty() && isSWSKU.equals("1") ) {
                        if( resultString != null ) {
                            // Clearing mIsScanning here ensures the loop condition would also
                            // fail; the break leaves at once and skips the timeout branch.
                            mSDL.stopDecode();
                            mIsScanning = false;
                            break;
                        } else {
                            Log.d(TAG, "resultString == null");
                            // Retry path. onDecodeComplete has already set the state from DECODE
                            // to IDLE, so after the 100 ms pause setIdle returns IDLE and doDecode
                            // starts a fresh decode. It also empties decodeDataString, so the next
                            // pass goes back to polling.
                            mSDL.stopDecode();
                            McSerialIO.sleep(100);
                            doDecode();
                        }
                    } else {
                        mSDL.stopDecode();
                        mIsScanning = false;
                        break;
                    }
                }
                else {
                    // timeout
                    mIsScanning = false;
                    // This branch is reached only when no data has arrived and mIsScanning is
                    // already false, meaning stop ran before any decode result.
                    if(!isScreenOff) mIndicatorFail.play();
                    Log.i(BLOG_TAG, "BCR: Read NG - Reading timeout or scanning interupted." );
                    break;
                }
            }while (!Thread.interrupted() && mIsScanning);

            // The session has finished, so the posted doStop is cancelled; otherwise it could fire
            // during a later scan.
            mTriggerHandler.removeCallbacks(doStop);
            backgroundThread = null;
            Log.e(TAG, "Stopped read");
        }


    }

    /**
     * Fills the identity fields inherited from McDCI; the firmware fields are overwritten again by
     * getFirmwareVersion when the engine is opened.
     */
    public DciZebraSDL(Context context) {
        super(context, NAME);

        DCI_VERSION = "ver 0.01";
        DECODER_NAME = "Moto SE4710";
        DECODER_MODEL = "Moto SE4710";
        DECODER_FACTORY_FW = FACTORY_FW_VERSION;
        mBootTime = 3000;
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the reader handle. The line below always stores a non-empty
        // literal, so once mSDL is set the check after it is always true.
        if (mSDL == null)
            return false;
        DECODER_VERSION = FACTORY_FW_VERSION;
        return DECODER_VERSION != null && !DECODER_VERSION.isEmpty();
    }

    @Override
    public boolean open() {
        // Calling open again while a reader is held returns true without reopening it.
        if (isReady())
            return true;
        mSDL = BarCodeReader.open();

        if (mSDL != null) {
            // The fixed version and ID are set before the readiness check and the log lines that
            // use them. Registering this object as the decode callback is what makes
            // onDecodeComplete receive results.
            getFirmwareVersion();

            mSDL.setDecodeCallback(this);

            if (isReady()) {
                Log.i(TAG, String.format("Decoder Firmware Version : %s", DECODER_VERSION));
                Log.i(TAG, String.format("Decoder Serial No : %s", DECODER_ID));
                // The AIM ID prefix parameter is written only after the reader is confirmed ready.
                initDecoder();
            } else {
                setIdle();
                close();
            }
        } else
            Log.i(TAG, "open failed");
        // The result mirrors whether BarCodeReader.open returned a handle.
        return isReady();
    }

    @Override
    public void close() {
        // Releasing the reader and nulling the handle makes isReady false, so the next open gets a
        // new reader. sendParam also reopens the reader if it is null, but that path never
        // registers the decode callback.
        if (mSDL != null) {
            mSDL.release();
            mSDL = null;
        }
        Log.i(TAG, "Communication port was closed.");
    }

    @Override
    protected void scan() {

        // A trigger while a decode is already running is ignored and does not restart the timer.
        if (mCurrentState == STATE_DECODE) {
            return;
        }

        if(mSDL != null) {
            // The old doStop is removed before the new decode starts, so a timer left from an
            // earlier session cannot cut this one short.
            mTriggerHandler.removeCallbacks(doStop);
            doDecode();
        }

        // The flag must be set before the thread starts, because the thread's first checks use it
        // to tell "still decoding" apart from "stopped".
        mIsScanning = true;
        if(mReadThread == null) {
            mReadThread = new ReadThread();
        }

        mSerialIO.clean();
        mReadThread.start();
        // doStop is set to run after mSettings.getReadTime(); if ReadThread finishes first, it
        // removes doStop itself. The status code sent next depends on whether this is a rescan.
        mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
        if(mRescan) {
            McBcrMessage.sendStatus(mContext, 224);
        } else {
            McBcrMessage.sendStatus(mContext, 221);
        }
    }

    @Override
    public void stop() {
        // A pending doScan is removed only while scanning. With mRescan set, a new one is posted
        // further down.
        if(mIsScanning) {
            mTriggerHandler.removeCallbacks(doScan);
        }
        McBcrMessage.sendStatus(mContext, 223);
        // Clearing mIsScanning is what ReadThread sees on its next 100 ms poll; if no data has
        // arrived by then, it reports a read failure.
        mIsScanning = false;
        Log.i(TAG, "Scan Stop procedure");
        // There is no null check here, so the reader must still be open when stop runs.
        mSDL.stopDecode();
        if(mRescan) {
            if(mSettings.getReadResetTime() != 100 && mSerialIO != null)
                mSDL.stopDecode();
        } else {
            if(mSerialIO != null)
                mSDL.stopDecode();
        }

        // With rescan enabled, the engine state is left alone and doScan runs again after the
        // read-reset time. Otherwise setIdle stops whatever mode the engine is in.
        if(mRescan) {
            mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
        } else {
            setIdle();
        }

    }

    @Override
    public boolean checkFirmware() {
        // DECODER_VERSION is only ever given FACTORY_FW_VERSION in this class, so once the engine
        // has been opened this returns true.
        if (DECODER_VERSION == null || DECODER_VERSION.isEmpty())
            return false;
        return DECODER_VERSION.equals(FACTORY_FW_VERSION);
    }

    @Override
    protected void saveAsDefault() {
        // Immediate saving is turned off while the defaults and the three enabled symbologies are
        // applied, then turned back on, and save() is called once at the end.
        mSettings.setSaveImmediately(false);
        setBcrDefaults();
        setIndicationDefaults();
        mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
        mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
        mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
        mSettings.setSaveImmediately(true);

        save();
    }

    @Override
    public void enableInverseColor() {

    }

    @Override
    public void getFirmwareVersion() {
        // No query is made to the engine; both fields simply receive the fixed string, and open
        // logs that string as the serial number.
        DECODER_ID = FACTORY_FW_VERSION;
        DECODER_VERSION = FACTORY_FW_VERSION;
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        // Only a pending DECODE goes back to IDLE; a callback that arrives in any other state
        // leaves the state unchanged.
        if (mCurrentState == STATE_DECODE)
            mCurrentState = STATE_IDLE;
        if (length == -3) // multiple decode: symbology carries the count
            decCount = symbology;

        // Positive lengths are results. Zero and negative lengths are status codes handled in the
        // else branch, so -3 both sets decCount above and logs "decode failed" there.
        if (length > 0) {
            // The engine is stopped on each successful callback. decodes counts every
            // positive-length callback, including those with symbology 105, which is never
            // appended to the text.
            mSDL.stopDecode();
            decodes ++;
            if(symbology != 105) {
                // 0x99: several symbols packed into one buffer
                if (symbology == 0x99) {
                    int len;
                    // Packed layout: byte 0 is the reported symbology, byte 1 is the symbol count,
                    // and each entry has two skipped bytes, a length byte and the data. For
                    // example, [s,2,x,x,2,'A','B',x,x,1,'C'] copies "AB" and then "C", leaving cur
                    // at 3 and the data as "ABC".
                    symbology = data[0];
                    int count = data[1];
                    int idx = 2;
                    int cur = 0;
                    byte[] buffer = new byte[data.length];
                    for (int itr = 0; itr < count; itr++) {
                        idx+=2;     // symbology id
                        // The length byte is unsigned, so a symbol may be up to 255 bytes long.
                        len = data[idx++] & 0xff;
                        System.arraycopy(data, idx, buffer, cur, len);
                        idx += len;
                        cur += len; // next cur
                    }
                    // Only the joined symbols become the new String built below.
                    data = java.util.Arrays.copyOf(buffer, cur);
                }
                // The length logged here is the callback's original length, not the length of the
                // joined packed data. new String(data) decodes using the platform default charset.
                decodeStatString += new String("[" + decodes + "] type: " + symbology + " len: " + length);
                decodeDataString += new String(data);
                Log.d(TAG, decodeStatString);
                Log.d(TAG, decodeDataString);
                // With more than one symbol expected, results are joined by " ; " across
                // callbacks. The read thread picks decodeDataString up; doDecode clears it for the
                // next decode.
                if (decCount > 1) {
                    decodeStatString += new String(" ; ");
                    decodeDataString += new String(" ; ");
                }
            }
        }  else {
            // Lengths of -1 and 0 only log a message; the read thread sees no data and waits for
            // mIsScanning to be cleared.
            switch(length) {
                case -1:
                    Log.d(TAG, "decode cancelled");
                    break;
                case 0:
                    Log.d(TAG, "decode timed out");
                    break;
                default:
                    Log.d(TAG, "decode failed");
                    break;
            }
        }
    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
        // Engine events are only counted and logged; they do not change the decode state or the
        // collected data.
        switch (event) {
            case 5: // scan mode changed
                {
                    modechgEvents++;
                    Log.d(TAG, "Scan Mode Changed Event " + "(#" + modechgEvents + ")");
                }
                break;
            case 6: // motion detected
                {
                    motionEvents++;
                    Log.d(TAG, "Motion Detect Event " + "(#" + motionEvents + ")");
                }
                break;
            default:
                Log.d(TAG, "Other Event: " + String.valueOf(event));
        }
    }

    private void initDecoder() {
        // turn on the AIM ID prefix
        addAimIDPrefix(1);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // General
    /////////////////////////////////////////////////////////////////////////////////////
    private int setIdle() {
        // The state is saved, then set to IDLE before the stop calls. The saved state is returned
        // for DECODE, HANDSFREE, VIDEO and PREVIEW, and IDLE otherwise. For example, when called
        // during a decode, it stops the engine and returns DECODE, which makes doDecode return
        // without starting a new decode.
        int state = mCurrentState;
        mCurrentState = STATE_IDLE;
        switch (state) {
            case STATE_DECODE:
                Log.d(TAG, "decode stopped");
                mSDL.stopDecode();
                break;
            case STATE_HANDSFREE:
                // Hands-free mode also puts the trigger back to level mode before the decode is
                // stopped.
                resetTrigger();
                Log.d(TAG, "decode stopped");
                mSDL.stopDecode();
                break;
            case STATE_VIDEO:
                mSDL.stopPreview();
                break;
            case STATE_PREVIEW:
                mSDL.stopPreview();
                // Leaving preview stops the preview and then calls takePicture with a null
                // callback.
                mSDL.takePicture(null);
                break;
            case STATE_SNAPSHOT:
                state = STATE_IDLE;
                break;
            case STATE_IDLE:
            default:
                state = STATE_IDLE;
        }
        return state;
    }

    void resetTrigger() {
        // doSendParam is called directly rather than sendParam, so there is no reopen and mSDL
        // must already be set; doSendParam also records trigMode.
        doSendParam(138, 0);
        trigMode = 0; // level trigger, not hands-free
    }


    private void doDecode() {
        // Called from IDLE, this starts a decode. Called during a decode, it only stops the
        // engine, so the next call is the one that starts again.
        if (setIdle() != STATE_IDLE)
            return;

        mCurrentState = STATE_DECODE;
        // Counters and buffers are reset before startDecode, so every callback from this decode
        // appends to empty strings.
        decCount = 0;
        decodeDataString = new String("");
        decodeStatString = new String("");
        mSDL.startDecode();
    }

    private boolean addAimIDPrefix(int dataSource) {
        // checkResponse reads the static setParamRet, so the result reflects this write only if no
        // other parameter write happens in between.
        sendParam(45, dataSource);
        return checkResponse();
    }

    @Override
    public void set(String uri) {
        // Without a reader, the URI is dropped entirely and not even passed to McDCI.set.
        if (!isReady())
            return;
        super.set(uri);
        McBcrUri bcrUri = new McBcrUri(uri);
        String category = bcrUri.getCategory();
        // Routing goes by the category's suffix, checked in the order "bcr", "barcode",
        // "indication". Any other category reaches only McDCI.set.
        if(category.endsWith("bcr"))
            setBcr(bcrUri);
        else if(category.endsWith("barcode"))
            setBarcode(bcrUri);
        else if(category.endsWith("indication"))
            setIndication(bcrUri);
    }

    private void setBarcode(McBcrUri bcrUri) {
        BARCODE.TYPE type = bcrUri.getBarcodeType();
        // Types not listed here do nothing. UPC_EAN and UPC_EAN13_E0 share one handler.
        switch(type) {
            case BOOKLAND: setBookland(bcrUri); break;
            case CODABAR: setCodabar(bcrUri); break;
            case CODE_11: setCode11(bcrUri); break;
            case CODE_128: setCode128(bcrUri); break;
            case CODE_39: setCode39(bcrUri); break;
            case CODE_39_FULL_ASCII: setCode39FullAscii(bcrUri); break;
            case CODE_32: setCode32(bcrUri); break;
            case CODE_93: setCode93(bcrUri); break;
            case COUPON_CODE: setCouponCode(bcrUri); break;
            case DISCRETE_2OF5: setD25(bcrUri); break;
            case GS1_128: setGS1128(bcrUri); break;
            case GS1_DATABAR: setGs1Databar(bcrUri); break;
            case GS1_DATABAR_EXPANDED: setGs1DatabarExpanded(bcrUri); break;
            case GS1_DATABAR_LIMITED: setGs1DatabarLimited(bcrUri); break;
            case INTERLEAVED_2OF5: setI25(bcrUri); break;
            case ISBT_128: setIsbt128(bcrUri); break;
            case ISSN: setIssn(bcrUri); break;
            case MATRIX_2OF5: setM25(bcrUri); break;
            case MSI_PLESSEY: setMsi(bcrUri); break;
            case TRIOPTIC:
                    Log.d(TAG, "TRIOPTIC");
                    setTrioptic(bcrUri);
                    break;
            case UPC_EAN:
            case UPC_EAN13_E0: setUpcEan(bcrUri); break;
            case UPC_EAN13_E0_ADDON: setUpcEanAdd(bcrUri); break;
            case AZTEC: setAztec(bcrUri); break;
            case COMPOSITE: setComposite(bcrUri); break;
            case DATA_MATRIX: setDataMatrix(bcrUri); break;
            case CHINESE_SENSIBLE: setChineseSensible(bcrUri); break;
            case PDF417: setPdf417(bcrUri); break;
            case MICRO_PDF: setMicroPdf(bcrUri); break;
            case MAXICODE: setMaxicode(bcrUri); break;
            case QR_CODE: setQrCode(bcrUri); break;
            case MICRO_QR: setMicroQr(bcrUri); break;
            case AUSTRALIAN_POSTAL: setAustralianPostal(bcrUri); break;
            case JAPANESE_POSTAL: setJapanesePostal(bcrUri); break;
            case KIX_CODE: setKixPostal(bcrUri); break;
            case UK_POSTAL: setUkPostal(bcrUri); break;
            case US_PLANET: setUsPlanet(bcrUri); break;
            case US_POSTNET: setUsPostnet(bcrUri); break;
            case USPS_4CB: setUsps4cbPostal(bcrUri); break;
            case UPU_FICS_POSTAL: setUpuFicsPostal(bcrUri); break;
            case CHINESE_POST: setChinese2Of5(bcrUri); break;
            case KOREAN_POST: setKorean3Of5(bcrUri); break;
            default:
                break;
        }
    }

    private void setBookland(McBcrUri uri) {
        // Like the other setters, this walks every key in the URI and ignores keys it does not
        // recognise. "enable" goes through enableBarcode; the other keys write engine parameters
        // directly.
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.BOOKLAND, enable);
            } else if(key.equals("format")) {
                byte format = SsiPacket.getIsbnFormat( uri.getAsString(key) );
                sendParam(SsiPacket.PARAM_BOOKLAND_FORMAT, format);
            }
        }
    }

    private void setCodabar(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODABAR, enable);
            } else if(key.equals("clsi_editing")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                // Boolean options are written as parameter value 1 or 0.
                sendParam( (byte) 0x36, value ? (byte)0x01 : (byte)0x00 );
            } else if(key.equals("notis_editing")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam( (byte) 0x37, value ? (byte)0x01 : (byte)0x00 );
            } else if(key.equals("length1") || key.equals("length2")) {
                // The length pair is read from mSettings, not from the URI. Both parameters are
                // rewritten when either key is present, so a URI that carries both keys sends the
                // pair twice.
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "codabar", "length_option"),
                                                         mSettings.getInteger("barcode", "codabar", "length1"),
                                                         mSettings.getInteger("barcode", "codabar", "length2"));
                sendParam((byte) 24, length[0]);
                sendParam((byte) 25, length[1]);
            }
        }

    }

    private void setCode11(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODE_11, enable);
            } else if(key.equals("transmit_checkdigit")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam( (byte) 47, value ? (byte)0x01 : (byte)0x00);
            } else if(key.equals("verify_checkdigits")) {
                // The text option is turned into a parameter byte by an SsiPacket helper, and the
                // result is written to parameter 52 without any check.
                byte value = SsiPacket.getCode11VerifiyCheckDigitOption(uri.getAsString(key));
                sendParam((byte) 52, value);
            } else if(key.equals("length1") || key.equals("length2")) {
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_11", "length_option"),
                        mSettings.getInteger("barcode", "code_11", "length1"),
                        mSettings.getInteger("barcode", "code_11", "length2"));
                sendParam((byte) 28, length[0]);
                sendParam((byte) 29, length[1]);
            }
        }
    }

    private void setCode128(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODE_128, enable);
            } else if(key.equals("length1") || key.equals("length2")) {
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_128", "length_option"),
                        mSettings.getInteger("barcode", "code_128", "length1"),
                        mSettings.getInteger("barcode", "code_128", "length2"));
                // Code 128 lengths are parameters 209 and 210 (0xD1, 0xD2).
                sendParam(209, length[0]);
                sendParam(210, length[1]);
            }
        }
    }

    private void setCode39(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODE_39, enable);
            } else if(key.equals("transmit_checkdigit")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam( (byte) 43, value ? (byte)0x01 : (byte)0x00 );
            } else if(key.equals("verify_checkdigits")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam( (byte) 48, value ? (byte)0x01 : (byte)0x00 );
            } else if(key.equals("length1") || key.equals("length2")) {
                // Code 39 lengths go to parameters 18 and 19, using the option and both limits
                // from the stored code_39 settings.
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_39", "length_option"),
                        mSettings.getInteger("barcode", "code_39", "length1"),
                        mSettings.getInteger("barcode", "code_39", "length2"));
                sendParam((byte) 18, length[0]);
                sendParam((byte) 19, length[1]);
            }
        }
    }

    private void setCode39FullAscii(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, enable);
            }
        }
    }

    private void setCode32(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODE_32, enable);
            }
        }
    }

    private void setCode93(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CODE_93, enable);
            } else if(key.equals("length1") || key.equals("length2")) {
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_93", "length_option"),
                        mSettings.getInteger("barcode", "code_93", "length1"),
                        mSettings.getInteger("barcode", "code_93", "length2"));
                sendParam((byte) 26, length[0]);
                sendParam((byte) 27, length[1]);
            }
        }
    }

    private void setCouponCode(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.COUPON_CODE, enable);
            }
        }
    }

    private void setD25(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.DISCRETE_2OF5, enable);
            }
        }
    }

    private void setGS1128(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.GS1_128, enable);
            }
        }
    }

    private void setGs1Databar(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.GS1_DATABAR, enable);
            } else if(key.equals("convert_to_upc_ean")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                // The value is written to SsiPacket.PARAM_DATABARL_CONVERT_TO_UPC_EAN.
                sendParam(SsiPacket.PARAM_DATABARL_CONVERT_TO_UPC_EAN, value ? (byte)0x01 : (byte)0x00);
            }
        }
    }

    private void setGs1DatabarLimited(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, enable);
            }
        }
    }

    private void setGs1DatabarExpanded(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, enable);
            }
        }
    }

    private void setI25(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, enable);
            } else if(key.equals("transmit_checkdigit")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam((byte) 44, value ? (byte)0x01 : (byte)0x00);
            } else if(key.equals("verify_checkdigits")) {
                byte value = SsiPacket.getCodeI25VerifiyCheckDigitOption(uri.getAsString(key));
                sendParam((byte) 49, value);
            } else if(key.equals("length1") || key.equals("length2")) {
                // The settings lookup uses the group name "interlieaved_2of5", so the stored key
                // must be spelled exactly that way.
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "interlieaved_2of5", "length_option"),
                        mSettings.getInteger("barcode", "interlieaved_2of5", "length1"),
                        mSettings.getInteger("barcode", "interlieaved_2of5", "length2"));
                sendParam((byte) 22, length[0]);
                sendParam((byte) 23, length[1]);
            } else if(key.equals("convert_to_ean_13")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam((byte) 82, value ? (byte)0x01 : (byte)0x00);
            }

        }
    }

    private void setIsbt128(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.ISBT_128, enable);
            } else if(key.equals("concatenation")) {
                byte value = SsiPacket.getIsbtConcat(uri.getAsString(key));
                sendParam((byte) 39, value);
            } else if(key.equals("check_table")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_ISBT_CHECK_TABLE, value ? (byte)0x01 : (byte)0x00);
            } else if(key.equals("redundancy")) {
                // Casting to byte keeps the low 8 bits: 300 becomes 44, and 200 becomes -56, which
                // the byte overload then passes on as the int -56. Parameter 80 is also written by
                // the UPC/EAN redundancy key, so whichever is applied last is the value kept.
                byte val = (byte) McConvert.toInt(uri.getAsString(key));
                sendParam((byte) 80, val);
            }
        }
    }

    private void setIssn(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.ISSN, enable);
            }
        }
    }

    private void setM25(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.MATRIX_2OF5, enable);
            } else if(key.equals("transmit_checkdigit")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                // Matrix 2 of 5 uses named SsiPacket parameter constants instead of literal
                // numbers.
                sendParam(SsiPacket.PARAM_M25_TRANSMIT_CHECKDIGIT, value ? (byte)0x01 : (byte)0x00);
            } else if(key.equals("verify_checkdigits")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_M25_VERIFY_CHECKDIGIT, value ? (byte)0x01 : (byte)0x00);
            } else if(key.equals("redundancy")) {
                byte value = (byte) McConvert.toInt(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_M25_REDUNDANCY, value);
            } else if(key.equals("length1") || key.equals("length2")) {
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "matrix_2of5", "length_option"),
                        mSettings.getInteger("barcode", "matrix_2of5", "length1"),
                        mSettings.getInteger("barcode", "matrix_2of5", "length2"));
                sendParam(SsiPacket.PARAM_M25_LENGTH_1, length[0]);
                sendParam(SsiPacket.PARAM_M25_LENGTH_2, length[1]);
            }
        }
    }

    private void setMsi(McBcrUri uri) {
        String[] keys = uri.getKeys();

        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.MSI_PLESSEY, enable);
            } else if(key.equals("transmit_checkdigit")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                sendParam((byte) 46, value ? (byte)0x01 : (byte)0x00);
            } else if(key.equals("verify_checkdigits")) {
                byte value = SsiPacket.getMsiVerifiyCheckDigitOption(uri.getAsString(key));
                sendParam((byte) 50, value);
            } else if(key.equals("check_algorithm")) {
                byte value = SsiPacket.getMsiCheckDigitAlgorithmOption(uri.getAsString(key));
                sendParam((byte) 51, value);
            } else if(key.equals("length1") || key.equals("length2")) {
                byte[] length = SsiPacket.getLengthValue(mSettings.getString("barcode", "msi", "length_option"),
                        mSettings.getInteger("barcode", "msi", "length1"),
                        mSettings.getInteger("barcode", "msi", "length2"));
                sendParam((byte) 30, length[0]);
                sendParam((byte) 31, length[1]);
            }
        }
    }

    private void setTrioptic(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.TRIOPTIC, enable);
            }
        }
    }

    private void setUpcEan(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                // A single enable key switches all five UPC/EAN family types together.
                enableBarcode(BARCODE.TYPE.EAN_13, enable);
                enableBarcode(BARCODE.TYPE.EAN_8, enable);
                enableBarcode(BARCODE.TYPE.UPC_A, enable);
                enableBarcode(BARCODE.TYPE.UPC_E, enable);
                enableBarcode(BARCODE.TYPE.UPC_E1, enable);
            } else if(key.equals("decode_supplementals")) {
                byte num = SsiPacket.getUpcEanSupplementals(uri.getAsString(key));
                // A helper result of -1 means the text was not recognised, so nothing is written.
                if(num != -1) {
                    sendParam((byte) 16, num);
                }
            } else if(key.equals("user_supplemental_1")) {
                byte num = (byte) McConvert.toInt(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_1, num);
            } else if(key.equals("user_supplemental_2")) {
                byte num = (byte) McConvert.toInt(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_2, num);
            } else if(key.equals("redundancy")) {
                byte num = (byte) McConvert.toInt(uri.getAsString(key));
                sendParam((byte) 80, num);
            }
        }

    }

    private void setUpcEanAdd(McBcrUri uri) {
        // The URI's keys are ignored. The stored enable value is read through get() with this
        // path, and parameter 16 is written as 2 or 0. setUpcEan writes the same parameter for
        // decode_supplementals, so whichever runs last decides its value.
        String path = "must://bcr/barcode/upc_ean13_e0_addon/%s";
        boolean enable = McConvert.toBoolean( get(String.format(path, "enable")) );
        if(enable) {
            sendParam(16, 2);
        } else {
            sendParam(16, 0);
        }
    }

    private void setAztec(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.AZTEC, enable);
            } else if(key.equals("label_mode")) {
                byte value = SsiPacket.getLabelMode(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_AZTEC_LABEL_MODE, value);
            }
        }
    }

    private void setComposite(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                // Composite enable switches both the CC-A/B and CC-C variants.
                enableBarcode(BARCODE.TYPE.COMPOSITE_CC_AB, enable);
                enableBarcode(BARCODE.TYPE.COMPOSITE_CC_C, enable);
            }
        }
    }

    private void setDataMatrix(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.DATA_MATRIX, enable);
            } else if(key.equals("label_mode")) {
                byte value = SsiPacket.getLabelMode(uri.getAsString(key));
                // Label and mirror modes are text options mapped by SsiPacket helpers before being
                // written.
                sendParam(SsiPacket.PARAM_DATA_MATRIX_LABEL_MODE, value);
            } else if(key.equals("mirror_mode")) {
                byte value = SsiPacket.getMirrorMode(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_DATA_MATRIX_MIRROR, value);
            }
        }
    }

    private void setChineseSensible(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CHINESE_SENSIBLE, enable);
            }
        }
    }

    private void setPdf417(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.PDF417, enable);
            }
        }

    }

    private void setMicroPdf(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.MICRO_PDF, enable);
            } else if(key.equals("code128_emulation")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                // The micro PDF code128_emulation option is written to parameter 123 as 1 or 0.
                sendParam((byte) 123, value ? (byte)0x01 : (byte)0x00);
            }
        }
    }

    private void setMaxicode(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.MAXICODE, enable);
            }
        }
    }

    private void setQrCode(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.QR_CODE, enable);
            } else if(key.equals("label_mode")) {
                byte value = SsiPacket.getLabelMode(uri.getAsString(key));
                sendParam(SsiPacket.PARAM_QR_LABEL_MODE, value);
            }
        }
    }

    private void setMicroQr(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.MICRO_QR, enable);
            }
        }
    }

    private void setAustralianPostal(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.AUSTRALIAN_POSTAL, enable);
            }
        }
    }

    private void setJapanesePostal(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.JAPANESE_POSTAL, enable);
            }
        }
    }

    private void setKixPostal(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.KIX_CODE, enable);
            }
        }
    }

    private void setUkPostal(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.UK_POSTAL, enable);
            }
        }
    }

    private void setUsPlanet(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.US_PLANET, enable);
            }
        }
    }

    private void setUsPostnet(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.US_POSTNET, enable);
            }
        }
    }

    private void setUsps4cbPostal(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.USPS_4CB, enable);
            }
        }
    }

    private void setUpuFicsPostal(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.UPU_FICS_POSTAL, enable);
            }
        }

    }

    private void setChinese2Of5(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.CHINESE_POST, enable);
            }
        }
    }

    private void setKorean3Of5(McBcrUri uri) {
        String[] keys = uri.getKeys();
        for(String key: keys) {
            if(key.equals("enable")) {
                boolean enable = McConvert.toBoolean(uri.getAsString(key));
                enableBarcode(BARCODE.TYPE.KOREAN_POST, enable);
            }
        }
    }

    private void enableBarcode(BARCODE.TYPE type, boolean enable) {
        // Types with no SsiPacket mapping give UNKNOWN and are skipped without any log entry, so
        // enabling them has no effect.
        SsiPacket.SYMBOLOGY symbology = SsiPacket.SYMBOLOGY.get(type);
        byte value = enable ? (byte) 1 : (byte) 0;

        if(symbology != SsiPacket.SYMBOLOGY.UNKNOWN)
            sendParam(symbology.param, value);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // setCurrentSettings Funcs
    /////////////////////////////////////////////////////////////////////////////////////
    private int sendParam(byte registry, byte val) {
        // If the reader is closed, it is opened again with the context; that path does not
        // register the decode callback. Both byte arguments widen with their sign when passed to
        // doSendParam.
        if (mSDL == null)
            mSDL = BarCodeReader.open(mContext);
        setParamRet = doSendParam(registry, val);
        return setParamRet;
    }

    private int sendParam(byte[] registry, byte val) {
        if (mSDL == null)
            mSDL = BarCodeReader.open(mContext);
        // The parameter number arrives as bytes and is turned into an int by McConvert.toInt
        // before the write.
        setParamRet = doSendParam( McConvert.toInt(registry), val );
        return setParamRet;
    }

    private int sendParam(int registry, int val){
        // int overload, used for parameter numbers above 127 such as 209 and 210, which would not
        // fit in a signed byte.
        if(mSDL == null) mSDL = BarCodeReader.open(mContext);
        setParamRet = doSendParam(registry, val);
        return setParamRet;
    }

    private int doSendParam(int num, int val) {
        String retStr = "";

        // setParameter returns -1 on failure; that result is stored in the shared setParamRet.
        setParamRet = mSDL.setParameter(num, val);
        if (setParamRet == -1)
            retStr = " FAILED (" + setParamRet + ")";
        else if (num == 138) { // trigger mode
            // Value 9 also starts a hands-free decode in mode 9, and that call's result replaces
            // setParamRet. For example, if setParameter(138, 9) returns 0 but the hands-free start
            // returns non-zero, checkResponse still reports failure.
            trigMode = val; // save present trigger mode for scanner state, doDecode
            if (val == 7)
                retStr = "HandsFree";
            else if (val == 9) {
                retStr = "AutoAim";
                setParamRet = mSDL.startHandsFreeDecode(9);
                if (setParamRet != 0)
                    Log.d(TAG, "AUtoAIm start FAILED");
            } else if(val == 0) {
                retStr = "Level";
            }
        }

        Log.d(TAG, "Set #" + num + " to " + val + " " + retStr);
        return setParamRet;
    }

    /**
     * Static, so every instance and every sendParam overload shares one "last result";
     * checkResponse reads it.
     */
    private static int setParamRet = 0; // result of the last parameter write

    /////////////////////////////////////////////////////////////////////////////////////
    // getCurrentSettings Funcs
    /////////////////////////////////////////////////////////////////////////////////////
    public int getParam(int num) {
        // Unlike sendParam, this does not open the reader, so mSDL must be set. A return value of
        // -1 means the read failed.
        int val = -1;

        val = doGetParam(num);
        return val;
    }

    private int doGetParam(int num) {
        int val = mSDL.getNumParameter(num);
        if (val == -1)
            Log.d(TAG, "Get # " + num + " FAILED (" + val + ")");
        else
            Log.d(TAG, "Get # " + num + " = " + val);
        return val;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    public boolean checkResponse() {
        // True only when the most recent parameter write anywhere returned 0, including a
        // hands-free start triggered by parameter 138.
        return setParamRet == 0;
    }

    @Override
    public boolean checkUARTReady() {
        // Returns false regardless of reader state.
        return false;
    }

    @Override
    public boolean isJSCorrect() {
        return false;
    }

    @Override
    public boolean isFWCorrect() {
        // Delegates to checkFirmware, so it is true whenever DECODER_VERSION holds the fixed
        // string.
        return checkFirmware();
    }

    @Override
    public void setBCRSleep(boolean sleep) {

    }

    @Override
    protected void updateFirmware(String filename) {

    }

    /**
     * Video, preview, picture and surface callbacks are required by the implemented interfaces,
     * but their bodies are empty, so any frames delivered to them are discarded.
     */
    @Override
    public void onVideoFrame(int format, int width, int height, byte[] bytes, BarCodeReader barCodeReader) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPreviewFrame(byte[] bytes, BarCodeReader barCodeReader) {

    }

    @Override
    public void onPictureTaken(int format, int width, int height, byte[] bytes, BarCodeReader barCodeReader) {

    }

    @Override
    public void setCodeIdType(BCR.ID_SELECTOR idType) {

    }

    @Override
    public void setReadIllumination(boolean isReady) {

    }

    @Override
    public void setIlluminationLevel(int level) {

    }

    @Override
    public int getCurrentIllumLevel() {
        return 0;
    }

    /**
     * Empty, so isScreenOff is never changed by this method and the failure indicator keeps
     * playing.
     */
    @Override
    public void setScreenOff(boolean screenOff) {

    }

    /**
     * Empty; the read session length comes only from getReadTime, posted in scan.
     */
    @Override
    public void extendDecodeTime(String[] decodeTime) {

    }

    @Override
    public void setExposureTime(int exposure_time) {

    }

    @Override
    public void enableCellphoneEnhance() {

    }
}
