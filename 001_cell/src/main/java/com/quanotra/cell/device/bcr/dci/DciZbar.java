/*
 * Runs a camera-based barcode decoder built on the ZBar library. open() creates the camera wrapper
 * and a scanner, sizes the scan area to the preview frame, and attaches the preview texture as a
 * 1x1 overlay. scan() prepares the camera (reconnect, orientation, optional torch, preview
 * callback), starts a one-second autofocus loop and schedules a timeout stop. Each preview frame
 * arriving while mIsScanning is true is cropped to grayscale and scanned; a hit is reported and
 * stop() ends the read, optionally scheduling a rescan. Settings URIs are routed by category
 * suffix to power control or to per-symbology enable flags on the scanner.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quanotra.cell.device.McCamera;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.ui.McCameraPreviewTexture;
import com.quanotra.cell.util.McConvert;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class DciZbar extends McDCI implements MiDCI {

    /**
     * Passed to the base constructor as this decoder's name.
     */
    public static final String NAME = "zbar";

    static {
        // Runs once at class initialization, so the native library is loaded before open() builds
        // any ZBar object.
        System.loadLibrary("iconv");
    }

    // Zbar
    private ImageScanner mScanner;

    // Camera
    private McCamera mCamera;
    /**
     * When true, startCamera() turns the torch on if supported and stopCamera() turns the flash
     * off; it is private and never reassigned in this class.
     */
    private boolean mUseFlash = true;
    /**
     * When false, decode() reports only the first symbol of a frame's results; when true, every
     * symbol is reported before stopping.
     */
    private boolean mDecodeAll = false;
    /**
     * Pixel region of each preview frame that decode() copies; initScanner() sets it to the whole
     * frame, so left and top are 0.
     */
    private Rect mScanArea;
    /**
     * Read once in initScanner(); null means the camera did not open, and startCamera() then
     * refuses to start.
     */
    private Camera.Parameters mParams;

    /**
     * Bound to mCamera in createPreview(); its view is the overlay that showPreview() resizes and
     * close() removes.
     */
    private McCameraPreviewTexture mPreviewTexture;
    WindowManager mWindowManager;

    /**
     * Overlay size used by showPreview(true); setPreview() replaces these.
     */
    int mPreviewWidth = 320, mPreviewHeight = 240;
    /**
     * Offsets of the overlay from the screen centre, as computed by setPreview().
     */
    int mPreviewX = 0, mPreviewY = 0;

    // CONSTANT
    private static final int MSG_STOP_AUTOFOCUS = 0;
    private static final int MSG_START_AUTOFOCUS = 1;

    /**
     * START requests one autofocus and re-posts itself one second later, so focus repeats each
     * second while scanning; STOP removes the pending START, which ends the loop.
     */
    private Handler mAutoFocusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_AUTOFOCUS:
                    // Only the queued repeat is dropped; an autofocus already requested still
                    // completes.
                    removeMessages(MSG_START_AUTOFOCUS);
                    break;
                case MSG_START_AUTOFOCUS:
                    mCamera.autoFocus(autoFocusCB);
                    sendEmptyMessageDelayed(MSG_START_AUTOFOCUS, 1000);
                    break;
            }
        }
    };

    boolean isStarted = false;

    Camera.PictureCallback mCall = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream("/sdcard/Image.jpg");
                outStream.write(data);
                outStream.close();
            } catch (FileNotFoundException e) {
                Log.d("CAMERA", e.getMessage());
            } catch (IOException e) {
                Log.d("CAMERA", e.getMessage());
            }
        }
    };

    /**
     * Registers the name with the base class and fills the version and description fields it
     * exposes.
     */
    public DciZbar(Context context) {
        super(context, DciZbar.NAME);

        DCI_VERSION = "ver 0.8";
        DECODER_NAME = "ZBar barcode reader";
        DECODER_MODEL = "ZBar barcode reader";
        DECODER_VERSION = "ver 0.2";
    }

    /**
     * Requires mCamera to be set by initScanner() first; the overlay starts at 1x1 pixels so the
     * preview runs without taking screen space until showPreview(true) enlarges it.
     */
    private void createPreview() {
        mPreviewTexture = new McCameraPreviewTexture(mContext, mCamera);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            1, 1,
            WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT );

            mWindowManager.addView(mPreviewTexture.getTextureView(), params);
    }

    // MiBCR

    @Override
    public boolean open() {
        initScanner();
        // the preview texture is made for the camera that initScanner() just created
        createPreview();
        apply();
        return true;
    }

    /**
     * Each call builds a new camera wrapper and scanner; mParams is reset to null before the open
     * attempt so a failed open leaves scanning disabled.
     */
    private void initScanner() {
        mCamera = new McCamera(mContext);
        mScanner = new ImageScanner();
        mParams = null;
        // If the camera fails to open, mScanArea and mParams stay null, but open() still returns
        // true. startCamera() then refuses to scan because mParams is null.
        if (!mCamera.open()) return;

        // The scan area is read back from the parameters below rather than taken from these
        // numbers, so the crop always matches the reported preview size.
        mCamera.setPreviewResolution(1280, 720);

        // scan the whole preview frame
        mParams = mCamera.getParameters();
        Camera.Size previewSize = mParams.getPreviewSize();
        // With a 1280x720 preview this gives Rect(0, 0, 1280, 720), and decode() copies 921600
        // bytes per frame.
        mScanArea = new Rect(0, 0, previewSize.width, previewSize.height);
    }

    @Override
    public void close() {
        // Order matters: stopCamera() halts autofocus, frames and flash before the overlay is
        // removed and the camera released; only IllegalArgumentException, which
        // removeViewImmediate() throws for a view not attached, is caught.
        try {
            stopCamera();
            mWindowManager.removeViewImmediate(mPreviewTexture.getTextureView());
            mCamera.release();
            // With mCamera null, later startCamera() and stopCamera() calls return at once.
            mCamera = null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // Always true, so the guard in set() never returns early.
        return true;
    }

    /**
     * Empty here, so the call in open() changes nothing.
     */
    @Override
    protected void apply() {
    }

    @Override
    public void updateFirmware(String uri) {
    }

    /**
     * Resizes the overlay added by createPreview(): true applies the stored size and offsets,
     * false shrinks it back to 1x1 at the centre.
     */
    public void showPreview(boolean enable) {

        WindowManager.LayoutParams params = null;

        if (enable) {
            params = new WindowManager.LayoutParams(
                mPreviewWidth, mPreviewHeight, mPreviewX, mPreviewY,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT );
        } else {
            params = new WindowManager.LayoutParams(
                1, 1, 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT );
        }

        // updateViewLayout() throws IllegalArgumentException when the view is not attached, for
        // example after close(); that case is only printed.
        try {
            mWindowManager.updateViewLayout(mPreviewTexture.getTextureView(),
                params);
         } catch (IllegalArgumentException ex) {
             ex.printStackTrace();
        }

    }

    /**
     * Converts an upper-left position to offsets from the screen centre. Example: on a 1080x1920
     * screen, x=0, y=0, width=320, height=240 gives mPreviewX = 0 - (1080-320)/2 = -380 and
     * mPreviewY = 0 - (1920-240)/2 = -840. Values take effect at the next showPreview(true).
     */
    public void setPreview(int x, int y, int width, int height) {

        // getting screen size
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        mPreviewWidth = width;
        mPreviewHeight = height;

        // from upper-left to center
        mPreviewX = x - (size.x - width) / 2;
        mPreviewY = y - (size.y - height) / 2;
    }

    @Override
    protected void scan() {
        // A trigger while a read is running is ignored.
        if (mIsScanning) return;
        // Without an opened camera the read ends at once with a stopped status rather than a
        // reading status.
        if (!startCamera()) {
            McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
            return;
        }
        McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
        mAutoFocusHandler.sendEmptyMessage(MSG_START_AUTOFOCUS);
        // Set only after the camera is ready; previewCb ignores frames until this flag is true.
        mIsScanning = true;
        // Ends a read that finds nothing after the configured read time; stop() cancels this when
        // a code is decoded first.
        mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
    }

    private boolean startCamera() {
        if (mCamera == null || mParams == null) return false;

        mCamera.reconnect();
        mCamera.setOrientation();

        // The torch mode is applied to the camera here.
        if (mUseFlash && supportTorchFlash()) {
            mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        // Installing the callback is what starts frames flowing into decode().
        mCamera.setPreviewCallback(previewCb);

        return true;
    }

    private void stopCamera() {
        // Does nothing if the camera is gone or no longer locked, so a second call after unlock()
        // returns early.
        if (mCamera == null || !mCamera.isLocked()) return;

        mAutoFocusHandler.sendEmptyMessage(MSG_STOP_AUTOFOCUS);
        mCamera.setPreviewCallback(null);
        // The flash is switched off even when no torch was turned on; a RuntimeException here is
        // only printed so that unlock() still runs.
        if (mUseFlash) {
            try {
                mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        mCamera.unlock();
    }

    @Override
    public void stop() {
        // Removing the pending timeout first means a stop caused by a decode does not fire a
        // second stop later.
        mTriggerHandler.removeCallbacks(doStop);

        if (!mIsScanning) return;

        stopCamera();
        McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
        mIsScanning = false;

        // With rescan enabled, a new scan is queued after the reset time, giving a repeating read
        // cycle.
        if (mRescan) {
            mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
        }
    }

    @Override
    public void powerEnable(boolean on) {
        // Only switching off has an effect: clearing mRescan keeps a later stop() from queuing
        // another scan, and stopCamera() halts autofocus, frames and flash.
        if (!on) {
            if (mRescan) mRescan = false;
            stopCamera();
        }
    }

    // Decode

    private boolean supportTorchFlash() {
        // Needs mParams non-null; its only caller, startCamera(), checks that first.
        List<String> supportModes = mParams.getSupportedFlashModes();
        // A camera that reports no flash modes returns null, which counts as no torch.
        if (supportModes != null && supportModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The focus result is not used; the handler loop simply requests focus again a second later.
     */
    private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames that arrive between reads are dropped here.
            if (mIsScanning) {
                decode(data, camera);
            }
        }
    };

    // DecodeManager
    private void decode(byte[] data, Camera camera) {
        if (!mIsScanning) {
            stop();
            return;
        }

        // copy the luminance rows of the scan area into a grayscale image
        Image barcodeImage =
            new Image(mScanArea.width(), mScanArea.height(), "Y800");
        // Only the first width*height bytes of the frame are read, which in the default NV21
        // preview format is the luminance plane; Y800 is ZBar's 8-bit grayscale format.
        byte[] cropData = new byte[mScanArea.width() * mScanArea.height()];
        // The source advances by the scan-area width per row, so rows line up with the frame only
        // while the area spans the full frame width, as initScanner() sets it. For 1280x720, row 1
        // copies bytes 1280 to 2559.
        int offsetStart = mScanArea.top * mScanArea.width() + mScanArea.left;
        for (int y = 0; y < mScanArea.height(); y++) {
            int outputOffset = y * mScanArea.width();
            System.arraycopy(data, offsetStart, cropData, outputOffset, mScanArea.width());
            offsetStart += mScanArea.width();
        }

        barcodeImage.setData(cropData);
        // A zero result means no symbol was found; the method returns and the next frame is tried.
        int result = mScanner.scanImage(barcodeImage);

        // mIsScanning is checked again because a read stopped meanwhile must not report a result.
        if (result != 0 && mIsScanning) {
            SymbolSet barcodes = mScanner.getResults();
            for (Symbol barcode : barcodes) {
                // The ZBar symbol type is translated by ZBarCodeID before the decoded text is
                // passed on.
                processDecodedData(ZBarCodeID.get(barcode.getType()), barcode.getData());
                if (!mDecodeAll) break;
            }
            // Ends the read after the first hit, or after all hits when mDecodeAll is true, and
            // may queue a rescan.
            stop();
        }
    }

    // Settings

    @Override
    public void set(String uriSetting) {
        if (!isReady()) return;

        // The base class applies the setting first; then the category suffix picks the local
        // handler, and other categories get only the base handling.
        super.set(uriSetting);

        McBcrUri uri = new McBcrUri(uriSetting);
        String category = uri.getCategory();

        if (category.endsWith("bcr")) {
            setBcr(uri);
        } else if (category.endsWith("barcode")) {
            setBarcode(uri);
        } else if (category.endsWith("indication")) {
            setIndication(uri);
        }
    }

    @Override
    protected void setBcr(McBcrUri uri) {

        // only the power key takes effect on this decoder
        for (String param : uri.getKeys()) {
            // Any other key in a bcr setting is ignored by this decoder.
            if (param.equals("power")) {
                powerEnable(uri.getBoolean(param));
            }
        }
    }

    private void setBarcode(McBcrUri uri) {
        BARCODE.TYPE barcodeType = uri.getBarcodeType();

        // Barcode types without a case fall to default and leave the scanner unchanged.
        switch (barcodeType) {
            case CODE_39 :
                setCode39(uri);
                break;
            case CODE_93 :
                setCode93(uri);
                break;
            case CODE_128 :
                setCode128(uri);
                break;
            case CODABAR :
                setCodabar(uri);
                break;
            case INDUSTRIAL_2OF5 :
                setI25(uri);
                break;
            case UPC_A :
                setUpcA(uri);
                break;
            case UPC_E :
                setUpcE(uri);
                break;
            case EAN_13 :
                setEan13(uri);
                break;
            case EAN_8 :
                setEan8(uri);
                break;
            case EAN_8_ADDON_2 :
                setEan8Addon2(uri);
                break;
            case EAN_8_ADDON_5 :
                setEan8Addon5(uri);
                break;
            case GS1_DATABAR :
                setGs1Databar(uri);
                break;
            case GS1_DATABAR_EXPANDED :
                setDatabarExp(uri);
                break;
            case QR_CODE :
                setQrCode(uri);
                break;
            case PDF417 :
                setPdf417(uri);
                break;
            default:
                break;
        }
    }

    // setConfig(symbol type, config 0 = enable, value)

    private void setCode39(McBcrUri uri) {
        // Each setter below follows this pattern: only the "enable" key is read, converted to 1 or
        // 0 and sent as config 0 for its symbol number; other keys are ignored, and the last value
        // wins if the key repeats.
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(39, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setEan13(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(13, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setEan8(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(8, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setCode128(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(128, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setI25(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(25, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setCode93(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(93, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setCodabar(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(38, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setGs1Databar(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(34, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setDatabarExp(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(35, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setEan8Addon2(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(10, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setEan8Addon5(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(14, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setQrCode(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(64, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setPdf417(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(57, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setUpcA(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(12, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    private void setUpcE(McBcrUri uri) {
        for (String param : uri.getKeys()) {
            if (param.equals("enable")) {
                mScanner.setConfig(9, 0, McConvert.toBoolean(uri.getString(param)) ? 1 : 0);
            }
        }
    }

    @Override
    protected void saveAsDefault() {

        // General Settings Default
        setBcrDefaults();
        setIndicationDefaults();

        mSettings.setBCR(BCR.KEY.USE_FLASH, "true");

        // Barcode Settings Default
        mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
        mSettings.enableBarcode(BARCODE.TYPE.EAN_13, true);
        mSettings.enableBarcode(BARCODE.TYPE.EAN_8, true);
        mSettings.enableBarcode(BARCODE.TYPE.CODE_128, true);
        mSettings.enableBarcode(BARCODE.TYPE.INDUSTRIAL_2OF5, true);
        mSettings.enableBarcode(BARCODE.TYPE.CODE_93, true);
        mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
        mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR, true);
        mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, true);
        mSettings.enableBarcode(BARCODE.TYPE.EAN_8_ADDON_2, true);
        mSettings.enableBarcode(BARCODE.TYPE.EAN_8_ADDON_5, true);
        mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
        mSettings.enableBarcode(BARCODE.TYPE.UPC_A, true);
        mSettings.enableBarcode(BARCODE.TYPE.UPC_E, true);

        // The defaults are written once, and only then is immediate saving switched on.
        save();
        mSettings.setSaveImmediately(true);
    }

    // Other
    @Override
    public boolean isFWCorrect() { return true; }

    /**
     * The firmware and script checks always pass and do nothing else.
     */
    @Override
    public boolean checkFirmware() { return true; }

    @Override
    public void enableInverseColor() { }

    @Override
    public boolean isJSCorrect() { return true; }

    @Override
    public void setBCRSleep(boolean sleep) { }

    @Override
    public void getFirmwareVersion() { }

    /**
     * UART is always reported as not ready.
     */
    @Override
    public boolean checkUARTReady() { return false; }

    @Override
    public void setScreenOff(boolean off) {
    }

    @Override
    public void setCodeIdType(BCR.ID_SELECTOR idType) {
    }

    /**
     * Illumination settings are ignored; light here comes only from the torch chosen in
     * startCamera(), and getCurrentIllumLevel() returns 0.
     */
    @Override
    public void setReadIllumination(boolean continuous) {
    }

    @Override
    public void setIlluminationLevel(int level) {
    }

    @Override
    public int getCurrentIllumLevel() { return 0; }

    /**
     * Read-time extension, exposure and enhancement requests are accepted and ignored.
     */
    @Override
    public void extendDecodeTime(String[] extnedTime) { }

    @Override
    public void setExposureTime(int exposureTime) { }

    @Override
    public void enableCellphoneEnhance() { }
}
