/*
 * Reads barcodes from camera preview frames with a ZBar ImageScanner, using settings that
 * McBcrConnection stores under "zbar" and reloads when a broadcast reports a change. scan() starts
 * a pass, or in repeat read modes toggles a continuous loop. scanStart() attaches the preview
 * callback, starts the trigger timer and requests autofocus. Each frame is cropped to the
 * viewfinder and decoded. On a hit the pass stops, the good-read indicator plays, and the data is
 * either run as an action or broadcast as a McBarcodeValue. If the timer runs out, the fail
 * indicator plays and the pass stops. setViewFinder must be called before frames arrive.
 */
package com.quanotra.cell.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.CountDownTimer;
import android.os.Handler;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.R;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrConnection;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.indicator.McIndicator;
import com.quanotra.cell.shell.McAction;
import com.quanotra.cell.ui.util.McColor;
import com.quanotra.cell.util.McConvert;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class McZbarScanner extends McCamera {
	/**
	 * Recreated by each initScanner call; loadSetting turns each symbology on or off on it.
	 */
	private ImageScanner mScanner;
	private McBcrConnection mBcrConnection;
	
	private Context mContext;
	/**
	 * Set by scanStart; cleared by stop and after a frame decodes. The autofocus callback and the
	 * frame handler both check it.
	 */
	private boolean isScanning = false;
	/**
	 * Rebuilt by setTriggerTimeout on every loadSetting. scanStart starts it and stop cancels it.
	 */
	private CountDownTimer triggerTimer;
	/**
	 * Tick interval of the trigger timer, where each tick requests autofocus. The timer reads it
	 * only when setTriggerTimeout builds it, so a change takes effect at the next settings load.
	 */
	private long intervalAutoFocus = 1000;
	private boolean mUseFlash = false;
	private BCR.CASE_MODE mCaseMode = BCR.CASE_MODE.NONE;
	/**
	 * Both defaults are overwritten by loadSetting during construction; the values are used as
	 * milliseconds.
	 */
	private int mReadTime = 5;
	private int mResetTime = 5;
	private BCR.READ_MODE mReadMode = BCR.READ_MODE.SINGLE;
	/**
	 * Flipped by each scan() call in non-single read modes; while true, stop schedules another
	 * pass.
	 */
	private boolean rescan = false;
	/**
	 * In preview-frame pixel coordinates; null until setViewFinder runs, and the frame handler
	 * uses it unchecked.
	 */
	private Rect mViewfinder;
	static {
		System.loadLibrary("iconv");
	}

	/**
	 * The connection must exist before initScanner, because initScanner opens it and loadSetting
	 * reads from it.
	 */
	public McZbarScanner(Context context) {
		super(context);
		mContext = context;
		mBcrConnection = new McBcrConnection(context);		
		initScanner();
		registerReceiver();
	}
	
	/**
	 * Handles only "Status" extras. ServiceConnected re-runs initScanner once, guarded by
	 * isInitialized; SettingChanged reloads all settings into the existing scanner and indicators.
	 */
	private BroadcastReceiver bcrBroadcastReceiver = new BroadcastReceiver() {
		private boolean isInitialized = false;
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cell.device.bcr")) {
				String key = intent.getStringExtra("key");
				if (key.equals("Status"))
				{				
					int status = intent.getIntExtra("Status", McBcrMessage.Status_Ready);
					if (status == McBcrMessage.Status_ServiceConnected && isInitialized == false)
					{						
						initScanner();
						isInitialized = true;
					}
					else if (status == McBcrMessage.Status_SettingChanged)
					{
						loadSetting();
					}					
				}
			}
		}
	};
	
	private void registerReceiver() {
		IntentFilter filterSend = new IntentFilter();
		filterSend.addAction("com.cell.device.bcr");
		// Accepts broadcasts only from senders holding the BCR permission.
		mContext.registerReceiver(bcrBroadcastReceiver, filterSend, Manifest.permission.BCR, null);
	}
	
	/**
	 * Call once when the scanner is discarded; Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	public void unregistReceiver()
	{
		mBcrConnection.unbind();
		mContext.unregisterReceiver(bcrBroadcastReceiver);
	}
	
	/**
	 * Creates a fresh scanner and both indicators before loadSetting, so the loaded settings land
	 * on the new objects.
	 */
	private void initScanner() {
		mScanner = new ImageScanner();
		mBcrConnection.open("zbar");
		mIndicatorGoodRead = new McIndicator(mContext);
		mIndicatorFail = new McIndicator(mContext);
		mIndicatorFail.sound(R.raw.scanfail);
		loadSetting();
	}
	
	/**
	 * In SINGLE mode each call starts one pass. In other modes calls alternate: the first starts a
	 * loop, the second stops it. For example, three calls give start, stop, start.
	 */
	public void scan() {

		if(mReadMode != BCR.READ_MODE.SINGLE) {
			rescan = !rescan;
			if(rescan == false) {
				stop();
				return;
			}
		} 

		scanStart();
	}

	/**
	 * isScanning is set before the preview callback is attached, so the first frame is not treated
	 * as stopped.
	 */
	private void scanStart() {
		isScanning = true;		
		if ( mUseFlash == true )
			setFlashMode(Parameters.FLASH_MODE_TORCH);
		McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
		triggerTimer.start();
		mCamera.setPreviewCallback(previewCb);
		mCamera.autoFocus(autoFocusCB);		
	}

	/**
	 * The stopped status is sent even when there is no camera. In repeat mode, rescan is still
	 * true when the stop came from a decode or a timeout. The next pass is then posted after
	 * mResetTime milliseconds.
	 */
	public void stop() {
		isScanning = false;
		McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
		if (mCamera == null)
		{
			return;
		}
		if ( mUseFlash == true )
			setFlashMode(Parameters.FLASH_MODE_OFF);
		triggerTimer.cancel();
		mCamera.setPreviewCallback(null);
		isPreviewing = false;
		if(mReadMode != BCR.READ_MODE.SINGLE && rescan == true) {
			// new Handler() binds to the calling thread's looper, so doScan runs on that thread.
			final Handler rescanHandler = new Handler();
			rescanHandler.postDelayed(doScan, mResetTime); // read_reset_time is in milliseconds
		}
	}

	/**
	 * Re-checks rescan, so toggling the loop off during the delay cancels the restart.
	 */
	private Runnable doScan = new Runnable() {
		public void run() {
			if(rescan == true) {
				scanStart();
			}
		}
	};

	public void setAutoFocusInterval(long time) {
		intervalAutoFocus = time;
	}
	
	
    /**
     * Every frame delivered while this callback is attached goes to the frame handler.
     */
    PreviewCallback previewCb = new PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            scan(data, camera);
        }
    };
	
    /**
     * With flash on during a pass, each completed autofocus switches the torch off and straight
     * back on.
     */
    private AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
        	if (mUseFlash & isScanning) {
        		setFlashMode(Parameters.FLASH_MODE_OFF);
        		setFlashMode(Parameters.FLASH_MODE_TORCH);
        	}
        }
    };
    
    /**
     * Scales a rectangle from view coordinates to preview coordinates, truncating to int. With a
     * 1280x720 preview, a 640x360 view and rect (100,50,300,150), both scales are 2, giving
     * (200,100,600,300).
     */
    public void setViewFinder(int TargetViewWidth, int TargetViewHeight, Rect viewFinder)
	{
		float WidthScale = (float)getPreviewSize().width / (float)TargetViewWidth;
		float HeightScale = (float)getPreviewSize().height / (float)TargetViewHeight;
		mViewfinder = new Rect((int)(viewFinder.left * WidthScale),
                               (int)(viewFinder.top * HeightScale),
							   (int)(viewFinder.right * WidthScale),
							   (int)(viewFinder.bottom * HeightScale));
	}
    
	/**
	 * timeout is in milliseconds. The timer requests autofocus every intervalAutoFocus ms; when it
	 * finishes, it plays the fail indicator and stops the pass.
	 */
	public void setTriggerTimeout(int timeout) {
		triggerTimer = new CountDownTimer(timeout, intervalAutoFocus) { // read_time is in milliseconds
		    public void onFinish() {
		    	mIndicatorFail.play();
		    	stop();
		    }
		    
		    public void onTick(long millisUntilFinished) {
		    	if (mCamera != null)
		    		mCamera.autoFocus(autoFocusCB);
		    }
		};
	}

	/**
	 * Y800 is 8-bit grayscale, and each row is copied from the start of the preview buffer, which
	 * is read as a luminance plane of preview width per row.
	 */
	private void scan(byte[] data,
                      Camera camera) {
		if (!isScanning) {
			stop();
		}
		Image barcode = new Image(mViewfinder.width(), mViewfinder.height(), "Y800");
		byte[] previewDataCrop = new byte[mViewfinder.width() * mViewfinder.height()];
		// Row offset is top*width+left. For a 1280-wide preview and viewfinder (200,100,600,300),
		// the copy starts at 128200, takes 400 bytes per row, then advances 1280, for 200 rows.
		int nStartPoint = mViewfinder.top * getPreviewSize().width + mViewfinder.left;
		// copy the viewfinder area of the preview frame row by row
		for (int i = 0; i < mViewfinder.height() ; ++i)
		{
			System.arraycopy(data, nStartPoint, previewDataCrop, i * mViewfinder.width(), mViewfinder.width());
			nStartPoint += getPreviewSize().width;
		}
		
        barcode.setData(previewDataCrop);
        int result = mScanner.scanImage(barcode);
        McBarcodeValue value = new McBarcodeValue();
        
        // A nonzero scanImage result means symbols were found. stop runs before the result is
        // handled, so no further frames arrive, and only the first symbol is used.
        if (result != 0 || isScanning == false) {
        	isScanning = false;
        	stop();
            SymbolSet syms = mScanner.getResults();
            Iterator<Symbol> itrSysm = syms.iterator();
            if (itrSysm.hasNext()) {
            	Symbol sym = itrSysm.next();
            	mIndicatorGoodRead.play();
      		
				String barocde_data = sym.getData();
				McAction action = new McAction(mContext, barocde_data);
				// must and http actions are run by McAction; any other data gets case conversion
				// and is broadcast with its mapped type.
				switch (action.getType()) {
				case must:				
				case http:
					action.exec();
					break;
				default:
					switch (mCaseMode) {
					case NONE:
						value.setValue(barocde_data);
						break;
					case UPPER:
						value.setValue(barocde_data.toUpperCase());
						break;
					case LOWER:
						value.setValue(barocde_data.toLowerCase());
						break;
					}
					value.setType(BARCODE.TYPE.get(getBarcodeIndex(sym.getType())));
					value.sendBroadcast(mContext);
					break;
				}
            }
        }
	}

	/**
	 * Pairs each ZBar symbol constant with a BARCODE.TYPE ordinal; getBarcodeIndex searches the
	 * first column.
	 */
	final static int[][] arrayBarcodeTypeConvertTable =
			{   // SYMBOL   ,  BARCODE_TYPE
				{ Symbol.CODE39, BARCODE.TYPE.CODE_39.ordinal()},
				{ Symbol.EAN13, BARCODE.TYPE.EAN_13.ordinal()},
				{ Symbol.EAN8, BARCODE.TYPE.EAN_8.ordinal()},
				{ Symbol.CODE128, BARCODE.TYPE.CODE_128.ordinal()},
				{ Symbol.CODE93, BARCODE.TYPE.CODE_93.ordinal() },
				{ Symbol.I25, BARCODE.TYPE.INDUSTRIAL_2OF5.ordinal() },
				{ Symbol.CODABAR, BARCODE.TYPE.CODABAR.ordinal() },
				{ Symbol.DATABAR, BARCODE.TYPE.GS1_DATABAR.ordinal() },
				{ Symbol.DATABAR_EXP, BARCODE.TYPE.GS1_DATABAR_EXPANDED.ordinal() },
				{ Symbol.ISBN10, BARCODE.TYPE.EAN_8_ADDON_2.ordinal() },
				{ Symbol.ISBN13, BARCODE.TYPE.EAN_8_ADDON_5.ordinal() },
				{ Symbol.PDF417, BARCODE.TYPE.PDF417.ordinal() },
				{ Symbol.QRCODE, BARCODE.TYPE.QR_CODE.ordinal() },
				{ Symbol.UPCA, BARCODE.TYPE.UPC_A.ordinal()},
				{ Symbol.UPCE, BARCODE.TYPE.UPC_E.ordinal()}
			};
	
	/**
	 * Linear search where the first match wins; a type not in the table yields the UNKNOWN
	 * ordinal.
	 */
	private int getBarcodeIndex(int barcodeType) {
		int result = BARCODE.TYPE.UNKNOWN.ordinal();
		
		for ( int i = 0, arraySize = arrayBarcodeTypeConvertTable.length; i < arraySize; ++i)
		{
			if (barcodeType == arrayBarcodeTypeConvertTable[i][0] )
			{
				result = arrayBarcodeTypeConvertTable[i][1];
				break;
			}
		}
		return result;
	}
	
	
	
	/**
	 * Reads each key through the connection and applies it. Flags become Config.ENABLE 1 or 0 per
	 * symbology, and the indicators get beep, LED colour and vibration for good and bad reads.
	 * mScanner and both indicators must already exist.
	 */
	private void loadSetting() {
		String str = "";
		str = mBcrConnection.get("zbar", "bcr/read_time");
		mReadTime = McConvert.toInt(str);

		str = mBcrConnection.get("zbar", "bcr/read_reset_time");
		mResetTime = McConvert.toInt(str);
		
		// Runs after mReadTime is parsed, because the new timer takes it as its duration.
		setTriggerTimeout(mReadTime);
		
		str = mBcrConnection.get("zbar", "bcr/use_flash");
		mUseFlash = McConvert.toBoolean(str); 

		str = mBcrConnection.get("zbar", "bcr/case_mode");
		mCaseMode = BCR.CASE_MODE.get(str);
		
		str = mBcrConnection.get("zbar", "bcr/read_mode");
		mReadMode = BCR.READ_MODE.get(str);
		
		boolean bEnableCodabar = false;
		str = mBcrConnection.get("zbar", "barcode/codabar/enable");
		bEnableCodabar = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.CODABAR, Config.ENABLE, bEnableCodabar ? 1 : 0);
		
		boolean bEnableCode128 = false;
		str = mBcrConnection.get("zbar", "barcode/code_128/enable");
		bEnableCode128 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.CODE128, Config.ENABLE, bEnableCode128 ? 1 : 0);
		
		boolean bEnableCode39 = false;
		str = mBcrConnection.get("zbar", "barcode/code_39/enable");
		bEnableCode39 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.CODE39, Config.ENABLE, bEnableCode39 ? 1 : 0);

		boolean bEnableCode93 = false;
		str = mBcrConnection.get("zbar", "barcode/code_93/enable");
		bEnableCode93 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.CODE93, Config.ENABLE, bEnableCode93 ? 1 : 0);
		
		boolean bEnableGS1DATABAR = false;
		str = mBcrConnection.get("zbar", "barcode/gs1_databar/enable");
		bEnableGS1DATABAR = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.DATABAR, Config.ENABLE, bEnableGS1DATABAR ? 1 : 0);

		boolean bEnableGS1DATABAR_EXPANDED = false;
		str = mBcrConnection.get("zbar", "barcode/gs1_databar_expanded/enable");
		bEnableGS1DATABAR_EXPANDED = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, bEnableGS1DATABAR_EXPANDED ? 1 : 0);

		boolean bEnableEAN13 = false;
		str = mBcrConnection.get("zbar", "barcode/ean_13/enable");
		bEnableEAN13 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.EAN13, Config.ENABLE, bEnableEAN13 ? 1 : 0);
		
		boolean bEnableEAN8 = false;
		str = mBcrConnection.get("zbar", "barcode/ean_8/enable");
		bEnableEAN8 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.EAN8, Config.ENABLE, bEnableEAN8 ? 1 : 0);
		
		boolean bEnableIndustrial2of5 = false;
		str = mBcrConnection.get("zbar", "barcode/industrial_2of5/enable");
		bEnableIndustrial2of5 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.I25, Config.ENABLE, bEnableIndustrial2of5 ? 1 : 0);
		
		boolean bEnableEAN8ADDON2 = false;
		str = mBcrConnection.get("zbar", "barcode/ean_8_addon_2/enable");
		bEnableEAN8ADDON2 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.ISBN10, Config.ENABLE, bEnableEAN8ADDON2 ? 1 : 0);
		
		boolean bEnableEAN8ADDON5 = false;
		str = mBcrConnection.get("zbar", "barcode/ean_8_addon_5/enable");
		bEnableEAN8ADDON5 = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.ISBN13, Config.ENABLE, bEnableEAN8ADDON5 ? 1 : 0);
		
		boolean bEnableUPCA = false;
		str = mBcrConnection.get("zbar", "barcode/upc_a/enable");
		bEnableUPCA = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.UPCA, Config.ENABLE, bEnableUPCA ? 1 : 0);

		boolean bEnableUPCE = false;
		str = mBcrConnection.get("zbar", "barcode/upc_e/enable");
		bEnableUPCE = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.UPCE, Config.ENABLE, bEnableUPCE ? 1 : 0);		

		boolean bEnableQRCODE = false;
		str = mBcrConnection.get("zbar", "must://bcr/barcode/qr_code/enable");
		bEnableQRCODE = McConvert.toBoolean(str);
		mScanner.setConfig(Symbol.QRCODE, Config.ENABLE, bEnableQRCODE ? 1 : 0);
		
		boolean bEnableGoodreadBeep = false;
		str = mBcrConnection.get("zbar", "indication/good_read/beep_enable");
		bEnableGoodreadBeep = McConvert.toBoolean(str);
		mIndicatorGoodRead.enableBeep(bEnableGoodreadBeep);

		boolean bEnableGoodReadLed = false;
		str = mBcrConnection.get("zbar", "indication/good_read/led_enable");
		bEnableGoodReadLed = McConvert.toBoolean(str);
		mIndicatorGoodRead.enableLED(bEnableGoodReadLed);
		
		int nColor = 0;
		str = mBcrConnection.get("zbar", "indication/good_read/led_color");
		nColor = McColor.toColor(str);
		mIndicatorGoodRead.setLedColor(nColor);

		boolean bEnableGoodReadVibration = false;
		str = mBcrConnection.get("zbar", "indication/good_read/vibration_enable");
		bEnableGoodReadVibration = McConvert.toBoolean(str);
		mIndicatorGoodRead.enableVibration(bEnableGoodReadVibration);

		boolean bEnableFailBeep = false;
		str = mBcrConnection.get("zbar", "indication/bad_read/beep_enable");
		bEnableFailBeep = McConvert.toBoolean(str);
		mIndicatorFail.enableBeep(bEnableFailBeep);

		boolean bEnableFailLed = false;
		str = mBcrConnection.get("zbar", "indication/bad_read/led_enable");
		bEnableFailLed = McConvert.toBoolean(str);
		mIndicatorFail.enableLED(bEnableFailLed);

		nColor = 0;
		str = mBcrConnection.get("zbar", "indication/bad_read/led_color");
		nColor = McColor.toColor(str);
		mIndicatorFail.setLedColor(nColor);

		boolean bEnableFailVibration = false;
		str = mBcrConnection.get("zbar", "indication/bad_read/vibration_enable");
		bEnableFailVibration = McConvert.toBoolean(str);
		mIndicatorFail.enableVibration(bEnableFailVibration);
	}
	/**
	 * Created in initScanner; the good-read indicator plays on a decode, and the fail indicator on
	 * a timeout.
	 */
	protected McIndicator mIndicatorGoodRead;
	protected McIndicator mIndicatorFail;
}
