/*
 * Drives a barcode engine through the BarCodeReader native API on top of McDCI: it opens the
 * reader, runs decode sessions and turns setting URIs into numbered engine parameters. A trigger
 * reaches scan(), which starts a decode through doDecode and starts a ReadThread. The engine's
 * onDecodeComplete callback fills decodeDataString and decodeSymbology, and the thread polls those
 * fields every 100 ms until it has data or scanning stops, then hands the data to
 * processDecodedData. mCurrentState records the engine mode, and doDecode starts only when setIdle
 * reports that nothing had to be stopped. set() routes URIs to per-symbology setters, which all
 * write through sendParam and doSendParam; the last result is kept in setParamRet for
 * checkResponse.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceHolder;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BARCODE.TYPE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.util.McConvert;
import com.motorolasolutions.adc.decoder.BarCodeReader;

/**
 * Of the callback interfaces implemented here, only onDecodeComplete and onEvent contain code; the
 * picture, preview, video and surface callbacks have empty bodies.
 */
@SuppressWarnings("UnusedDeclaration")
public class DciSE4710 extends McDCI implements MiDCI, BarCodeReader.DecodeCallback, BarCodeReader.PictureCallback,
BarCodeReader.PreviewCallback, SurfaceHolder.Callback, BarCodeReader.VideoCallback{
	
	private static final String TAG               = DciSE4710.class.getSimpleName();
    /**
     * Passed to the McDCI constructor as this decoder's name.
     */
    public  static final String NAME              = "se4710";
    /**
     * Log tag used only for the read-failure message in ReadThread.
     */
    private static final String BLOG_TAG          = "USER_EVENT_LOG";
    /**
     * Serves as both the decoder ID and its version. isReady, getFirmwareVersion and checkFirmware
     * all compare against it or copy it.
     */
    private static final String FACTORY_FW_VERSION = "Motorola SDL";
   
    // No initializer: McDCI's constructor already opens the reader before this class's fields are set.
    public BarCodeReader mSDL;

	//Runtime variables
    static final int STATE_IDLE      = 0;
    /**
     * The HANDSFREE, PREVIEW, SNAPSHOT and VIDEO states are read only in setIdle. In this class
     * mCurrentState is set only to DECODE (by doDecode) and to IDLE (by setIdle and
     * onDecodeComplete).
     */
    static final int STATE_DECODE    = 1;
    static final int STATE_HANDSFREE = 2;
    static final int STATE_PREVIEW   = 3;
    static final int STATE_SNAPSHOT  = 4;
    static final int STATE_VIDEO     = 5;
    /**
     * Shared by the trigger path, the decode callback and ReadThread. ReadThread restarts a decode
     * only when this is IDLE and no data is buffered.
     */
    private int      mCurrentState   = STATE_IDLE;
	/**
	 * Mirrors the last value written to parameter 138. doSendParam sets it after a successful
	 * write, and resetTrigger clears it.
	 */
	private int trigMode = 0;

    //Read data
    private String        decodeDataString;
    /**
     * Symbology of the latest result. ReadThread converts it with SsiPacket.SYMBOLOGY.getType
     * before processing.
     */
    private int           decodeSymbology;
    /**
     * Log text only. It is built alongside decodeDataString and cleared by doDecode.
     */
    private String        decodeStatString;
    /**
     * Static, so its value is shared by every instance. A callback with length -3 sets it from the
     * symbology argument, and doDecode resets it to 0. Values above 1 make each result append a "
     * ; " separator.
     */
    private static int    decCount = 0;
    /**
     * Counts successful results for as long as the object lives. It numbers the "[n]" prefix in
     * decodeStatString.
     */
    private int           decodes = 0;
    /**
     * These two counters are incremented only by onEvent and are used only in its log lines.
     */
    private int           motionEvents = 0;
    private int           modechgEvents = 0;
    /**
     * Output of processDecodedData for the latest data. In the "1" presentation mode, a null value
     * here makes ReadThread decode again.
     */
    private String  resultString;
    /**
     * When true, ReadThread skips the failure indicator sound on a timeout or interrupted read.
     */
    boolean isScreenOff = false;
    /**
     * Static result of the most recent setParameter call, or of startHandsFreeDecode for trigger
     * mode 9. checkResponse reports success only when it is 0.
     */
    private static int setParamRet = 0;
    
	public DciSE4710(Context context) {
		super(context, NAME);
        // These fields belong to McDCI and describe the engine. DECODER_VERSION itself is filled
        // in later by getFirmwareVersion and isReady.
        DCI_VERSION = "ver 0.01";
        DECODER_NAME = "Moto SE4710";
        DECODER_MODEL = "Moto SE4710";
        DECODER_FACTORY_FW = "Motorola SDL";
        // The boot time value is stored for the base class to use.
        mBootTime = 3000;
	}
	
    static {
        // The native libraries load once, when the class is initialized, before any instance
        // exists. IAL and SDL load first, then exactly one reader library chosen by SDK level. For
        // example, SDK 19 (KITKAT) or newer loads barcodereader44, SDK 18 (JELLY_BEAN_MR2) loads
        // barcodereader43, and anything older loads barcodereader.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");

        // The barcodereader44 / barcodereader43/ barcodereader library MUST be
        // loaded last
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            System.loadLibrary("barcodereader44");
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            System.loadLibrary("barcodereader43");
        }
        else
        {
            System.loadLibrary("barcodereader");
        }

    }

    @Override
	public boolean isReady() {
        // Without a reader object, the decoder is not ready.
        if (mSDL == null) {
            return false;
        }
        // This overwrites DECODER_VERSION with a non-empty constant, so the check below passes. As
        // a result, isReady returns true whenever mSDL is set.
        DECODER_VERSION = FACTORY_FW_VERSION;
        if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
            return false;
        }
        return true;
	}

    @Override
    public boolean open() {
        // An already-open reader is reused, so repeated calls do not open a second one.
        if (isReady()) {
            return true;
        }

        // This overload takes no Context; the sendParam fallbacks use BarCodeReader.open(mContext)
        // instead.
        mSDL = BarCodeReader.open(); // open
        if (mSDL != null) { // SUCCESS
            // Fills DECODER_ID and DECODER_VERSION so that isReady and the log lines below have
            // values to use.
            getFirmwareVersion();
            // Without this registration, onDecodeComplete would never be called and ReadThread
            // would only time out.
            mSDL.setDecodeCallback(this);
            if (isReady()) {
                Log.i(TAG, String.format("Decoder Firmware Version : %s", DECODER_VERSION));
                Log.i(TAG, String.format("Decoder Serial No : %s", DECODER_ID));
                // The decoder-only parameters are written only after the reader is confirmed
                // ready.
                initDecoder();
            } else {
                // setIdle stops whatever mode mCurrentState names before close releases the
                // reader.
                setIdle();
                close();
            }

        } else { // FAILED
            Log.i(TAG, "open failed");
        }
        // Reports the state after the attempt. This is false when BarCodeReader.open returned
        // null.
        return isReady();
    }

    @Override
    public void close() {
        // The null check makes repeated close calls harmless.
        if(mSDL != null){
            mSDL.release();
            // Clearing the field makes isReady false. It also makes any later sendParam open a new
            // reader.
            mSDL = null;
        }
        Log.i(TAG, "Communication port was closed.");
    }

    @Override
    protected void scan() {
       	// Ignore the trigger while a decode is already in progress
    	if(this.mCurrentState == STATE_DECODE){
    		return;
    	}
        if(mSDL != null){
        	// A doStop left over from the previous session could otherwise end this new session
        	// early.
        	mTriggerHandler.removeCallbacks(doStop);
        	// doDecode moves to DECODE and empties decodeDataString before ReadThread starts. The
        	// thread therefore begins by waiting rather than reading stale data.
        	doDecode();
        }
        mIsScanning = true;
        // The thread object is created lazily and kept in the field between scans.
        if (mReadThread == null) {
            mReadThread = new ReadThread();
        }
        if (mSerialIO != null) {
            // Clears the serial port buffer before reading, when a port exists.
            mSerialIO.clean();
        }
        mReadThread.start();
        // Limits the session to the configured read time by posting doStop to run after that
        // delay.
        mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
        
        // Continuous (rescan) mode reports a different status message from a single read.
        if(mRescan) {
            McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ReadingContinuous);
        } else {
            McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
        }
    }

    @Override
    public void stop() {
        if (mIsScanning) {
            // Prevents a rescan that was queued earlier from firing after this stop.
            mTriggerHandler.removeCallbacks(doScan);
        }
        
        // The stopped status is broadcast before mIsScanning is cleared, which is the flag that
        // ReadThread watches.
        McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
        
        mIsScanning = false;
        Log.i(TAG, "Scan Stop procedure");
        
        mSDL.stopDecode();
        
        // When mSerialIO exists, stopDecode is issued again. In rescan mode this happens only when
        // the reset time is not 100.
        if (mRescan) {
            if (mSettings.getReadResetTime() != 100) {
                if (mSerialIO != null) {
                    mSDL.stopDecode();
                }
            }
        } else {
            if (mSerialIO != null) {
                mSDL.stopDecode();
            }
        }
        
        // In rescan mode, doScan is queued after the reset time and mCurrentState is left for the
        // decode callback to reset. Otherwise setIdle stops the current engine mode at once.
        if (mRescan) {
            mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
        } else {
            setIdle();
        }
    }

    @Override
    public boolean checkFirmware() {
        // Both an empty and a missing version count as wrong firmware.
        if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
            return false;
        }
        // True only for the fixed string, which getFirmwareVersion and isReady store whenever a
        // reader is open.
        return DECODER_VERSION.equals(FACTORY_FW_VERSION);
    }

    @Override
    protected void saveAsDefault() {
        // Immediate saving is off while the defaults and the three enables are applied. It is
        // turned back on before the single save() call.
        mSettings.setSaveImmediately(false);
        setBcrDefaults();
        setIndicationDefaults();
        // Beyond the base defaults, the stored defaults also enable Codabar, Code 39 and
        // Interleaved 2 of 5.
        mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
        mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
        mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
        
        mSettings.setSaveImmediately(true);
        save();
    }

    @Override
    public void enableInverseColor() {
    }

    /**
     * Returns false unconditionally, as does isJSCorrect below.
     */
    @Override
    public boolean checkUARTReady() {
        return false;
    }

    @Override
    public boolean isJSCorrect() {
        return false;
    }

    @Override
    public boolean isFWCorrect() {
        // Reduces to checkFirmware, so it is true whenever the reader has been opened through
        // open().
        return this.checkFirmware();
    }

    @Override
    protected void updateFirmware(String path) {
        
    }

    @Override
    public void setBCRSleep(boolean isScreenOff) {
        
    }

    @Override
    public void setScreenOff(boolean isScreenOff) {
        
    }

    /**
     * No engine query takes place; the ID and version are copied from FACTORY_FW_VERSION.
     */
    @Override
    public void getFirmwareVersion() {
        // The engine is identified by a fixed string
        DECODER_ID = FACTORY_FW_VERSION;
        DECODER_VERSION = FACTORY_FW_VERSION;
       
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
		// Returning to IDLE here is what lets ReadThread start another decode when no data
		// arrived. For example, a time-out (length 0) leaves the string empty and the state idle,
		// so the thread calls doDecode again while mIsScanning holds.
		if(mCurrentState == STATE_DECODE){
		        mCurrentState = STATE_IDLE;
	     }

        // A length of -3 carries a count in the symbology argument instead of data. It then falls
        // to the default branch below, which logs "decode failed".
        if(length == -3) {					// this is MULTI decodeComplete
            decCount = symbology;
        }
        
// Only a positive length carries data; zero and negative values are status codes handled by the
// switch below.
if(length > 0) { 

	      
            // The engine is stopped as soon as data arrives, so one session yields one result
            // unless ReadThread restarts it.
            mSDL.stopDecode(); // stop decode after get scan data.
            decodes++;

            // results with symbology 105 are not collected
            if(symbology != 105) {
            // Buffer for the joined entries of a packed result; it is used only in the branch
            // below.
            byte [] d99 = null;

            // When the symbology is 153 the payload is a packed list of several barcodes. Byte 0
            // becomes the reported symbology and byte 1 gives the count. Each entry then has two
            // skipped bytes, a length byte and that many data bytes. All entries are joined into
            // one buffer. For example, with data = {3, 2, t, j, 2, 'A', 'B', t, j, 1, 'C'} the
            // result is "ABC".
            if(symbology == 153 && data != null && data.length >= 2) {  // this FUSION == MULTI decodeComplete

                // Bytes are signed in Java, so a first byte above 127 gives a negative symbology.
                symbology = data[0];
                // A count byte above 127 also reads as negative, so the loop runs zero times and
                // the data becomes empty.
                int parts = data[1]; // number of barcodes
                int startIndex = 2;
                int tempLen;
                int k=0;
                // The buffer is sized to the whole packet; the joined entries are always shorter
                // than the packet, so copies cannot overrun it.
                d99 = new byte[data.length];
                for (int i = 0; i < parts; i++) {
                    startIndex += 2;    // skip type and j field
                    // The loop stops when the packet ends before an entry's length byte, keeping
                    // the entries already joined.
                    if (startIndex >= data.length) {
                        break;
                    }
                    // The length byte is unsigned, so an entry may be up to 255 bytes long.
                    tempLen = data[startIndex++] & 0xff;
                    // A length larger than the remaining bytes also ends the loop. For example,
                    // with data = {3, 2, t, j, 5, 'A', 'B'}, tempLen 5 exceeds the 2 remaining
                    // bytes, so k stays 0 and the data becomes empty.
                    if (tempLen > data.length - startIndex) {
                        break;
                    }
                    System.arraycopy(data, startIndex, d99, k, tempLen);
                    startIndex += tempLen;
                    k += tempLen;
                }
                // Trims the buffer to the k bytes actually copied.
                data = java.util.Arrays.copyOf(d99, k);         // send the joined entries on
            }

            // For a packed result this is the value taken from byte 0; otherwise it is the
            // callback's own argument.
            decodeSymbology = symbology;
            // len is the callback's length, which for a packed result is the whole packet rather
            // than the joined data.
            decodeStatString += new String("[" + decodes + "] type: " + symbology +
                " len: " + length);
        	// A packed result holds its joined entries alone, so this String carries no NUL.
        	decodeDataString += new String(data);

        	// The String conversion above uses the platform default charset.
        	Log.d(TAG, decodeStatString);
        	Log.d(TAG, decodeDataString);
			// Results accumulate, separated by " ; ", while more than one decode is expected. The
			// read thread picks decodeDataString up; doDecode clears it for the next decode.
			if (decCount > 1) {
				decodeStatString += new String(" ; ");
				decodeDataString += new String(" ; ");
			}
            }
		} 
else { 

        // These branches only log. The state is already IDLE and decodeDataString is unchanged, so
        // ReadThread decides what happens next.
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
        switch(event) {
        // Events 5 and 6 only increment counters for the log; no event changes the scan state.
        case 5:  // scan mode changed event
            modechgEvents++;
            Log.d(TAG, "Scan Mode Changed Event (#" + modechgEvents + ")");
            break;
        case 6:  // motion detected event
            motionEvents++;
            Log.d(TAG, "Motion Detect Event (#" + motionEvents + ")");
            break;
        default:
            Log.d(TAG, "Other Event: " + String.valueOf(event));
            break;
        }
    }

    @Override
    public void onVideoFrame(int format, int width, int height, byte[] data,
            BarCodeReader reader) {
    }
    @Override
    public void onPreviewFrame(byte[] data, BarCodeReader reader) {

    }
    @Override
    public void setCodeIdType(BCR.ID_SELECTOR codeId) {
        
    }

    @Override
    public void setReadIllumination(boolean illumi) {
        
    }

    @Override
    public void setIlluminationLevel(int illuminationLevel) {
    }

    @Override
    public int getCurrentIllumLevel() {
       
        return 0;
    }

    @Override
    public void extendDecodeTime(String[] tempTimesParam) {
        
    }

    @Override
    public void setExposureTime(int exposureTime) {
        
    }

    @Override
    public void enableCellphoneEnhance() {
        
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        
    }

    @Override
    public void onPictureTaken(int format, int width, int height, byte[] data,
            BarCodeReader reader) {
        
    }

	/**
	 * Polls the buffer filled by onDecodeComplete, so it relies on doDecode having set
	 * decodeDataString to a non-null value first.
	 */
	private class ReadThread extends McReadThread {
		@Override
		public void run() {
			// Each pass ends in one of three ways: it waits 100 ms, it gives up, or it processes
			// data.
			do {
				// A decode is restarted through doDecode only when the engine is idle with no data
				// collected. That call resets decodeDataString to empty.
				if (mCurrentState == STATE_IDLE && decodeDataString.length() == 0) {
					doDecode();
				}
				if (decodeDataString.length() == 0 && mIsScanning) {
					// nothing decoded yet: keep waiting
					McSerialIO.sleep(100);
				} else if (decodeDataString.length() <= 0) {
					// timeout or Scan Stopped
					mIsScanning = false;
					// This branch runs when mIsScanning was cleared with nothing decoded, for
					// example by stop(). The read ends as a failure.
					if (!isScreenOff) {
						mIndicatorFail.play();
					}
					Log.i(BLOG_TAG,"BCR: Read NG - Reading timeout or scanning interupted.");
					break;
				} else {
					// the engine reports its symbology with the SSI code type numbers
					resultString = processDecodedData(SsiPacket.SYMBOLOGY.getType((byte) decodeSymbology), decodeDataString);
					// When the system property persist.sys.bcr.swsku is exactly "1", a null
					// processing result makes the thread decode again. Any other value ends the
					// read on the first data, whatever processDecodedData returned.
					String singlePresentation = SystemProperties.get("persist.sys.bcr.swsku");
					if ((singlePresentation != null) && !singlePresentation.isEmpty()
							&& singlePresentation.equals("1")) {
						// A usable result ends the session.
						if (resultString != null) {
							mSDL.stopDecode();
						    mIsScanning = false;
						    break;
						} else {
						    Log.d(TAG,"resultString == null");
						  	// After stopDecode and a 100 ms pause, doDecode clears the buffer and
						  	// restarts. The callback has already set the state to IDLE, so setIdle
						  	// returns 0 and the restart goes ahead.
						  	mSDL.stopDecode();
						  	McSerialIO.sleep(100);
							doDecode();
						}
					} else {
						// Outside the "1" mode, the first data received ends the session.
						mSDL.stopDecode();
						mIsScanning = false;
						break;
					}
				}

			} while (!Thread.interrupted() && mIsScanning);
			// The session is already finished, so the pending doStop is cancelled.
			mTriggerHandler.removeCallbacks(doStop);
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}

//*****************//
//Support Functions//
//*****************//
    
	/**
	* Initialize decoder parameters that we don't expose in the UI.
	*/
	private void initDecoder() {

		// include Aim IDs as a prefix
		addAimIDPrefix(1);

	}
    
	/**
	 * Returns the previous state when a mode had to be stopped (PREVIEW, DECODE, HANDSFREE or
	 * VIDEO). It returns 0 for IDLE, SNAPSHOT and unknown values. Because STATE_IDLE is 0, a
	 * non-zero result means the engine was busy.
	 */
	private int setIdle() {
		int    ret = mCurrentState;
		int    prevState = mCurrentState;

		// The state is reset before the stop calls, so it reads IDLE even if one of them fails.
		mCurrentState = STATE_IDLE;
		switch(prevState) {
		case STATE_PREVIEW: // preview
			mSDL.stopPreview();
			// Leaving preview both stops the preview and calls takePicture with no callback.
			mSDL.takePicture(null);
			break;
		case STATE_DECODE:
		case STATE_HANDSFREE:
			if(prevState == STATE_HANDSFREE){
				// Leaving hands-free mode also writes trigger mode 0 through resetTrigger.
				resetTrigger();
			}
			Log.d(TAG, "decode stopped");
			mSDL.stopDecode();
			break;
		case STATE_SNAPSHOT: // snapshot
			ret = 0;
			break;
		case STATE_VIDEO: // video
			mSDL.stopPreview();
			break;
		case STATE_IDLE:
		default:
			ret = 0;
			break;
		}
		return ret;
	}

    /**
     * Writes 0 to parameter 138, which doSendParam logs as "Level". trigMode is cleared here too,
     * even when the write returns -1.
     */
    void resetTrigger() {
        doSendParam(138, 0);
        trigMode = 0;
    }


	/**
	 * Requires mSDL to be non-null. If setIdle had to stop an active mode, nothing starts on this
	 * call. For example, a call made in DECODE stops the decode, returns 1 and exits; the next
	 * call sees IDLE and starts a decode.
	 */
	private void doDecode() {
		if(setIdle() != 0){
			return;
		}
        // The state is set before startDecode, so a result arriving at once finds DECODE and
        // resets it.
        mCurrentState = STATE_DECODE;
        decCount = 0;
        decodeDataString = new String("");
        decodeStatString = new String("");
        // decCount and both buffers are cleared first so that results from the previous session
        // are not joined to this one.
        mSDL.startDecode();
    }

	/**
	 * Writes parameter 45 through the int overload and reports whether setParameter returned 0.
	 */
	private boolean addAimIDPrefix(int val) {
		sendParam(45, val);
		return this.checkResponse();
	}

	@Override
	public void set(String uriSetting) {
		// Settings arriving while no reader is open are ignored entirely, including the base-class
		// handling.
		if(!isReady()){
			return;
		}
		// The base class handles every URI first; the routing below adds the engine-specific
		// writes.
		super.set(uriSetting);
		McBcrUri uri = new McBcrUri(uriSetting);
		String category = uri.getCategory();
		// The category is matched by suffix. A category ending in none of the three words is
		// handled only by the base class.
		if (category.endsWith("bcr")) {
			setBcr(uri);
		}
		else if (category.endsWith("barcode")) {
			setBarcode(uri);
		}
		else if (category.endsWith("indication")) {
			setIndication(uri);
		}
	}

	/**
	 * Maps the URI's barcode type to its setter. UPC_EAN and UPC_EAN13_E0 share one setter, and
	 * any type not listed is ignored.
	 */
	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE barcodeType = uri.getBarcodeType();
		switch (barcodeType) {
		case UPC_EAN:
		case UPC_EAN13_E0:
			setUpcEan(uri);
			break;
		case UPC_EAN13_E0_ADDON:
			setUpcEanAdd(uri);
			break;
		case BOOKLAND:
			setBookland(uri);
			break;
		case ISSN:
			setIssn(uri);
			break;
		case COUPON_CODE:
			setCouponCode(uri);
			break;
		case CODE_39:
			setCode39(uri);
			break;
		case CODE_39_FULL_ASCII:
			setCode39FullAscii(uri);
			break;
		case CODE_32:
			setCode32(uri);
			break;
		case TRIOPTIC:
			Log.d(TAG, "TRIOPTIC");
			setTrioptic(uri);
			break;
		case CODABAR:
			setCodabar(uri);
			break;
		case DISCRETE_2OF5:
			setD25(uri);
			break;
		case MATRIX_2OF5:
			setM25(uri);
			break;
		case CHINESE_POST:
			setChinese2Of5(uri);
			break;
		case KOREAN_POST:
			setKorean3Of5(uri);
			break;
		case US_POSTNET:
			setUsPostnet(uri);
			break;
		case US_PLANET:
			setUsPlanet(uri);
			break;
		case UK_POSTAL:
			setUkPostal(uri);
			break;
		case JAPANESE_POSTAL:
			setJapanesePostal(uri);
			break;
		case AUSTRALIAN_POSTAL:
			setAustralianPostal(uri);
			break;
		case KIX_CODE:
			setKixPostal(uri);
			break;
		case USPS_4CB:
			setUsps4cbPostal(uri);
			break;
		case UPU_FICS_POSTAL:
			setUpuFicsPostal(uri);
			break;
		case INTERLEAVED_2OF5:
			setI25(uri);
			break;
		case MSI_PLESSEY:
			setMsi(uri);
			break;
		case CODE_128:
			setCode128(uri);
			break;
		case GS1_128:
			setGS1128(uri);
			break;
		case ISBT_128:
			setIsbt128(uri);
			break;
		case CODE_93:
			setCode93(uri);
			break;
		case CODE_11:
			setCode11(uri);
			break;
		case GS1_DATABAR:
			setGs1Databar(uri);
			break;
		case GS1_DATABAR_LIMITED:
			setGs1DatabarLimited(uri);
			break;
		case GS1_DATABAR_EXPANDED:
			setGs1DatabarExpanded(uri);
			break;
		case DATA_MATRIX:
			setDataMatrix(uri);
			break;
		case AZTEC:
			setAztec(uri);
			break;
		case CHINESE_SENSIBLE:
			setChineseSensible(uri);
			break;
		case COMPOSITE:
			setComposite(uri);
			break;
		case QR_CODE:
			setQrCode(uri);
			break;
		case MICRO_QR:
			setMicroQr(uri);
			break;
		case MAXICODE:
			setMaxicode(uri);
			break;
		case PDF417:
			setPdf417(uri);
			break;
		case MICRO_PDF417:
			setMicroPdf(uri);
			break;
		default:
			break;
		}
	}

	/**
	 * This setter and the ones below walk every key in the URI in order and skip keys they do not
	 * recognise. In each, "enable" goes through enableBarcode.
	 */
	private void setBookland(McBcrUri uri) {
		for (String key : uri.getKeys()) {

			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.BOOKLAND, b);
			} else if (key.equals("format") == true) {
				// The text value is mapped to a byte by SsiPacket before it is written.
				byte s = SsiPacket.getIsbnFormat(uri.getString(key));
				sendParam(SsiPacket.PARAM_BOOKLAND_FORMAT, s);
			}
		}
	}

	private void setCodabar(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODABAR, b);
			} else if (key.equals("clsi_editing") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				// Each boolean key is written as 1 for true and 0 for false.
				sendParam((byte)0x36, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("notis_editing") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x37, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				// Either length key rewrites both length parameters, using the values stored in
				// mSettings rather than the URI. A URI holding both keys therefore sends the same
				// pair twice.
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "codabar",
						"length_option"),
						mSettings.getInteger("barcode",
								"codabar", "length1"),
						mSettings.getInteger("barcode",
								"codabar", "length2"));
				sendParam((byte)0x18, lengthParams[0]);
				sendParam((byte)0x19, lengthParams[1]);
			}
		}
	}

	private void setCode11(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODE_11, b);
			} else if (key.equals("transmit_checkdigit") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2f, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("verify_checkdigits") == true) {
				// The text option is mapped to a byte by SsiPacket before it is written to
				// parameter 0x34.
				byte s = SsiPacket.getCode11VerifiyCheckDigitOption(uri
						.getString(key));
				sendParam((byte)0x34, s);
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "code_11",
						"length_option"),
						mSettings.getInteger("barcode",
								"code_11", "length1"),
						mSettings.getInteger("barcode",
								"code_11", "length2"));
				sendParam((byte)0x1c, lengthParams[0]);
				sendParam((byte)0x1d, lengthParams[1]);
			}
		}
	}

	private void setCode128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODE_128, b);
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "code_128",
						"length_option"),
						mSettings.getInteger("barcode",
								"code_128", "length1"),
						mSettings.getInteger("barcode",
								"code_128", "length2"));
				// The int literals here select the sendParam(int, int) overload, unlike the byte
				// casts used by the other setters.
				sendParam(0xd1, lengthParams[0]);
				sendParam(0xd2, lengthParams[1]);
			}
		}
	}

	private void setCode39(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODE_39, b);
			} else if (key.equals("transmit_checkdigit") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2b, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("verify_checkdigits") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x30, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "code_39",
						"length_option"),
						mSettings.getInteger("barcode",
								"code_39", "length1"),
						mSettings.getInteger("barcode",
								"code_39", "length2"));
				sendParam((byte)0x12, lengthParams[0]);
				sendParam((byte)0x13, lengthParams[1]);
			}
		}
	}

	private void setCode39FullAscii(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODE_39_FULL_ASCII, b);
			}
		}
	}

	private void setCode32(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODE_32, b);
			}
		}
	}

	private void setCode93(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CODE_93, b);
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "code_93",
						"length_option"),
						mSettings.getInteger("barcode",
								"code_93", "length1"),
						mSettings.getInteger("barcode",
								"code_93", "length2"));
				sendParam((byte)0x1a, lengthParams[0]);
				sendParam((byte)0x1b, lengthParams[1]);
			}
		}
	}

	private void setCouponCode(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.COUPON_CODE, b);
			}
		}
	}

	private void setD25(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.DISCRETE_2OF5, b);
			}
		}
	}

	private void setGS1128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.GS1_128, b);
			}
		}
	}

	private void setGs1Databar(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.GS1_DATABAR, b);
			} else if (key.equals("convert_to_upc_ean") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_DATABARL_CONVERT_TO_UPC_EAN, (b == true ? (byte) 0x01 : (byte) 0x00));
			}
		}
	}

	private void setGs1DatabarLimited(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.GS1_DATABAR_LIMITED, b);
			}
		}
	}

	private void setGs1DatabarExpanded(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.GS1_DATABAR_EXPANDED, b);
			}
		}
	}

	private void setI25(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.INTERLEAVED_2OF5, b);
			} else if (key.equals("transmit_checkdigit") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2c, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("verify_checkdigits") == true) {
				byte s = SsiPacket.getCodeI25VerifiyCheckDigitOption(uri
						.getString(key));
				sendParam((byte)0x31, s);
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				// The settings are read under the key "interlieaved_2of5", which must match the
				// name the settings store uses.
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "interlieaved_2of5",
						"length_option"),
						mSettings.getInteger("barcode",
								"interlieaved_2of5", "length1"),
						mSettings.getInteger("barcode",
								"interlieaved_2of5", "length2"));
				sendParam((byte)0x16, lengthParams[0]);
				sendParam((byte)0x17, lengthParams[1]);
			} else if ( key.equals("convert_to_ean_13") == true ) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x52, (b == true ? (byte) 0x01 : (byte) 0x00));
			}
		}
	}

	private void setIsbt128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.ISBT_128, b);
			} else if (key.equals("concatenation") == true) {
				byte s = SsiPacket.getIsbtConcat(uri.getString(key));
				sendParam((byte)0x27, s);
			} else if (key.equals("check_table") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_ISBT_CHECK_TABLE, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("redundancy") == true) {
				// The cast keeps only the low 8 bits of the number. For example, 300 becomes 44.
				byte b = (byte) McConvert.toInt(uri.getString(key));
				sendParam((byte)0x50, b);
			}
		}
	}

	private void setIssn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.ISSN, b);
			}
		}
	}

	private void setM25(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.MATRIX_2OF5, b);
			} else if (key.equals("transmit_checkdigit") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_M25_TRANSMIT_CHECKDIGIT, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("verify_checkdigits") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_M25_VERIFY_CHECKDIGIT, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("redundancy") == true) {
				byte b = (byte) McConvert.toInt(uri.getString(key));
				sendParam(SsiPacket.PARAM_M25_REDUNDANCY, b);
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "matrix_2of5",
						"length_option"),
						mSettings.getInteger("barcode",
								"matrix_2of5", "length1"),
						mSettings.getInteger("barcode",
								"matrix_2of5", "length2"));
				sendParam(SsiPacket.PARAM_M25_LENGTH_1, lengthParams[0]);
				sendParam(SsiPacket.PARAM_M25_LENGTH_2, lengthParams[1]);
			}
		}
	}

	private void setMsi(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.MSI_PLESSEY, b);
			} else if (key.equals("transmit_checkdigit") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2e, (b == true ? (byte) 0x01 : (byte) 0x00));
			} else if (key.equals("verify_checkdigits") == true) {
				byte s = SsiPacket.getMsiVerifiyCheckDigitOption(uri
						.getString(key));
				sendParam((byte)0x32, s);
			} else if (key.equals("check_algorithm") == true) {
				byte s = SsiPacket.getMsiCheckDigitAlgorithmOption(uri
						.getString(key));
				sendParam((byte)0x33, s);
			} else if (key.equals("length1") == true
					|| key.equals("length2") == true) {
				byte[] lengthParams = SsiPacket.getLengthValue(mSettings.getString(
						"barcode", "msi",
						"length_option"),
						mSettings.getInteger("barcode",
								"msi", "length1"),
						mSettings.getInteger("barcode",
								"msi", "length2"));
				sendParam((byte)0x1e, lengthParams[0]);
				sendParam((byte)0x1f, lengthParams[1]);
			}
		}
	}

	private void setTrioptic(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.TRIOPTIC, b);
			}
		}
	}

	private void setUpcEan(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				// One "enable" key switches five symbology parameters together.
				enableBarcode(TYPE.EAN_13, b);
				enableBarcode(TYPE.EAN_8, b);
				enableBarcode(TYPE.UPC_A, b);
				enableBarcode(TYPE.UPC_E, b);
				enableBarcode(TYPE.UPC_E1, b);
			} else if (key.equals("decode_supplementals") == true) {
				byte s = SsiPacket.getUpcEanSupplementals(uri.getString(key));
				// A value of -1 from getUpcEanSupplementals means no write happens.
				if (s != -1) {
					sendParam((byte) 0x10, s);
				}
			} else if (key.equals("user_supplemental_1") == true) {
				byte b = (byte) McConvert.toInt(uri.getString(key));
				sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_1, b);
			} else if (key.equals("user_supplemental_2") == true) {
				byte b = (byte) McConvert.toInt(uri.getString(key));
				sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_2, b);
			} else if (key.equals("redundancy") == true) {
				byte b = (byte) McConvert.toInt(uri.getString(key));
				// This is the same parameter number as ISBT-128 redundancy, so whichever setter
				// runs last decides its value.
				sendParam((byte)0x50, b);
			}
		}
	}

	private void setUpcEanAdd(McBcrUri uri) {
		String mustUri = "must://bcr/barcode/upc_ean13_e0_addon/%s";
		boolean enabledUpcEanAddon = McConvert.toBoolean(get(String.format(mustUri, "enable")));
		if (enabledUpcEanAddon)
			sendParam(0x10, 0x02);
		else
			sendParam(0x10, 0x00);
	}

	private void setAztec(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.AZTEC, b);
			} else if (key.equals("label_mode") == true) {
				byte s = SsiPacket.getLabelMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_AZTEC_LABEL_MODE, s);
			}
		}
	}

	private void setComposite(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				// Both composite variants follow the single enable key.
				enableBarcode(TYPE.COMPOSITE_CC_AB, b);
				enableBarcode(TYPE.COMPOSITE_CC_C, b);
			}
		}
	}

	private void setDataMatrix(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.DATA_MATRIX, b);
			} else if (key.equals("label_mode") == true) {
				byte s = SsiPacket.getLabelMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_DATA_MATRIX_LABEL_MODE, s);
			} else if (key.equals("mirror_mode") == true) {
				byte s = SsiPacket.getMirrorMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_DATA_MATRIX_MIRROR, s);
			}
		}
	}

	private void setChineseSensible(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CHINESE_SENSIBLE, b);
			}
		}
	}

	private void setPdf417(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.PDF417, b);
			}
		}
	}

	private void setMicroPdf(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.MICRO_PDF417, b);
			} else if (key.equals("code128_emulation") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x7b, (b == true ? (byte) 0x01 : (byte) 0x00));
			}
		}
	}

	private void setMaxicode(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.MAXICODE, b);
			}
		}
	}

	private void setQrCode(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.QR_CODE, b);
			} else if (key.equals("label_mode") == true) {
				byte s = SsiPacket.getLabelMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_QR_LABEL_MODE, s);
			}
		}
	}

	private void setMicroQr(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.MICRO_QR, b);
			}
		}
	}

	private void setAustralianPostal(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.AUSTRALIAN_POSTAL, b);
			}
		}
	}

	private void setJapanesePostal(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.JAPANESE_POSTAL, b);
			}
		}
	}

	private void setKixPostal(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.KIX_CODE, b);
			}
		}
	}

	private void setUkPostal(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.UK_POSTAL, b);
			}
		}
	}

	private void setUsPlanet(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.US_PLANET, b);
			}
		}
	}

	private void setUsPostnet(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.US_POSTNET, b);
			}
		}
	}

	private void setUsps4cbPostal(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.USPS_4CB, b);
			}
		}
	}

	private void setUpuFicsPostal(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.UPU_FICS_POSTAL, b);
			}
		}
	}

	private void setChinese2Of5(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.CHINESE_POST, b);
			}
		}
	}

	private void setKorean3Of5(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable") == true) {
				boolean b = McConvert.toBoolean(uri.getString(key));
				enableBarcode(TYPE.KOREAN_POST, b);
			}
		}
	}

	/**
	 * Translates a BARCODE.TYPE to an engine parameter through SsiPacket.SYMBOLOGY.
	 */
	private void enableBarcode(BARCODE.TYPE type, boolean b) {
		SsiPacket.SYMBOLOGY symbol = SsiPacket.SYMBOLOGY.get(type);
		byte flg = (b == false ? (byte) 0x00 : (byte) 0x01);
		// A type that maps to UNKNOWN sends nothing, so enabling it has no effect on the engine.
		if (symbol != SsiPacket.SYMBOLOGY.UNKNOWN) {
			sendParam(symbol.param, flg);
		}
	}

	/**
	* Set an integer parameter of the engine
	*
	* @param paramNum is integer ID of the parameter to set
	* @param paramValue is integer value of the parameter
	* @return the engine's result, -1 on failure.
	*/
	private int sendParam(byte paramNum, byte paramValue) {
		// When no reader is open, one is opened with mContext before writing. The byte arguments
		// widen to int for doSendParam; for example, 0x2b becomes 43.
		if(mSDL == null){
			mSDL = BarCodeReader.open(mContext);
		}
		setParamRet = doSendParam(paramNum, paramValue);
		return setParamRet;
	}

	/**
	 * This overload takes a multi-byte parameter number, which McConvert.toInt turns into an int.
	 */
	private int sendParam(byte[] paramNum, byte paramValue) {
		if(mSDL == null){
			mSDL = BarCodeReader.open(mContext);
		}
		setParamRet = doSendParam(McConvert.toInt(paramNum), paramValue);
		return setParamRet;
	}

	/**
	 * The int form used by resetTrigger, addAimIDPrefix and the int-literal calls above.
	 */
	private int sendParam(int paramNum, int paramValue) {
		if(mSDL == null){
			mSDL = BarCodeReader.open(mContext);
		}
		setParamRet = doSendParam(paramNum, paramValue);
		return setParamRet;
	}

	/**
	 * Requires mSDL to be set, which every sendParam overload arranges first. A return value of -1
	 * from setParameter marks failure.
	 */
	private int doSendParam(int paramNum, int paramValue) {
		String debugStr = "";

		setParamRet = mSDL.setParameter(paramNum, paramValue);

		if (setParamRet != -1) {
			// 138 selects the trigger mode
			if (paramNum == 138) {
				// trigMode changes only after a successful write.
				trigMode = paramValue;
				if (paramValue == 7) {
					debugStr = "HandsFree";
				} else if (paramValue == 9) {
					debugStr = "AutoAim";
					// Mode 9 also starts a hands-free decode. Its result replaces setParamRet, so
					// checkResponse afterwards reports on that call rather than on the parameter
					// write.
					setParamRet = mSDL.startHandsFreeDecode(9);
					if (setParamRet != 0) {
					    Log.d(TAG, "AUtoAIm start FAILED");
					}
				} else if (paramValue == 0) {
					debugStr = "Level";
				}
			}
		} else {
			debugStr = " FAILED (" + setParamRet + ")";
		}
		
		Log.d(TAG, "Set #" + paramNum + " to " + paramValue + " " + debugStr);
		return setParamRet;
	}
    
	/**
	 * Returns the engine's value for the parameter, or -1 on failure. It needs an open reader.
	 */
	public int getParam(int paramNum)
	{
		int    ret = -1;

		ret = doGetParam(paramNum);
		return ret;
	}

	/**
	 * Logs and returns the raw number from getNumParameter.
	 */
	private int doGetParam(int paramNum) {
		int    ret = -1;

		ret = mSDL.getNumParameter(paramNum);


		if (ret != -1) {
			Log.d(TAG, "Get # " + paramNum + " = " + ret);
		} else {
			Log.d(TAG, "Get # " + paramNum + " FAILED (" + ret + ")");
		}
		return ret;
	}
	/**
	 * Because setParamRet is static, this reflects the last write made by any instance. Every
	 * value other than 0, positive values included, counts as failure.
	 */
	public boolean checkResponse() {
		// True when the last parameter write succeeded
		if( setParamRet == 0){
			return true;
		}
		return false;
	}

   
}
