/*
 * Wraps a native SAM driver library, loaded when the class initializes, so that its open, close,
 * power, data exchange, slot count, response and negotiation calls become instance methods
 * returning the driver's int status codes. open and close also swap two Android services by intent
 * action, limited to the caller's own package: open stops the first service and starts the SAM
 * one, and close does the reverse. The card methods pass their arguments straight to the native
 * side and keep no state of their own.
 */
package com.quanotra.cell.device.sam;

import android.content.Context;
import android.content.Intent;

public class McSam {
    private static final String
            TAG = McSam.class.getSimpleName();

    //
    // service actions
    //
    public static final String APPSOLUT_INTENT_ACTION_BIND_SERVICE
            = "com.must.service.bcr.BcrService";
    public static final String SAM_APPSOLUT_INTENT_ACTION_BIND_SERVICE
            = "com.must.service.sam.SamService";
    //
    // status codes
    //
    public static final int SAM_STATE_OK = 0;
    /**
     * The status codes run consecutively from SAM_STATE_OK = 0, each one its predecessor plus one:
     * PON is 1, POF is 2, and FUNCTION_UNSUPPORT ends the run at 11. Inserting a code mid-list
     * shifts every later value.
     */
    public static final int SAM_STATE_PON = SAM_STATE_OK+1;
    public static final int SAM_STATE_POF = SAM_STATE_PON+1;
    public static final int SAM_STATE_PRM = SAM_STATE_POF+1;
    public static final int SAM_STATE_NOT_ACTIVATION = SAM_STATE_PRM+1;
    public static final int SAM_STATE_NOT_DEVICE = SAM_STATE_NOT_ACTIVATION+1;
    public static final int SAM_STATE_ERROR_TIMEOUT = SAM_STATE_NOT_DEVICE+1;
    public static final int SAM_STATE_ERROR_RESPONSE = SAM_STATE_ERROR_TIMEOUT+1;
    public static final int SAM_STATE_ERROR_NOCARD = SAM_STATE_ERROR_RESPONSE+1;
    public static final int SAM_STATE_ERROR_MODULE = SAM_STATE_ERROR_NOCARD+1;
    public static final int SAM_STATE_ERROR_SUSPEND = SAM_STATE_ERROR_MODULE+1;
    public static final int SAM_STATE_FUNCTION_UNSUPPORT = SAM_STATE_ERROR_SUSPEND+1;

    static {
        // The native methods below can only resolve after this library loads; if it cannot be
        // found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("mitacsystemlib_jni");
    }

    /**
     * Context used to start and stop the two services in open and close.
     */
    private Context mContext = null;

    public McSam(Context context) {
        mContext = context;
    }

    //
    // open or close the driver
    //
    public int open() {

        // stop the bcr service
        if(mContext != null) {
            // The bcr-action service is stopped before the SAM service starts and before the
            // driver opens; setPackage keeps the intent inside this app's own package.
            mContext.stopService(new Intent(
                    APPSOLUT_INTENT_ACTION_BIND_SERVICE).setPackage(mContext.getPackageName()));
        }

        // start the sam service
        mContext.startService(new Intent(
                SAM_APPSOLUT_INTENT_ACTION_BIND_SERVICE).setPackage(mContext.getPackageName()));

        // do open
        final int mSAMOpenStatus = doSAMOpen();
        // The native status is returned unchanged, and the services have already been switched
        // before the driver is asked to open.
        return mSAMOpenStatus;
    }

    public int close() {

        // start the bcr service and stop the sam service
        if(mContext != null) {
            // Mirrors open: the first service is restarted and the SAM service is stopped, both
            // before the native close runs.
            mContext.startService(new Intent(
                    APPSOLUT_INTENT_ACTION_BIND_SERVICE).setPackage(mContext.getPackageName()));
            mContext.stopService(new Intent(
                    SAM_APPSOLUT_INTENT_ACTION_BIND_SERVICE).setPackage(mContext.getPackageName()));
        }

        // do close
        final int mSAMCloseStatus = doSAMClose();
        return mSAMCloseStatus;
    }

    //
    // SAM card commands
    //
    public int powerUpCard(int m_dwSlotNumber, int m_dwVoltage) {
        final int mSAMPowerUpStatus = doSAMPowerUpCard(m_dwSlotNumber, m_dwVoltage);
        return mSAMPowerUpStatus;
    }

    public int powerDownCard(int m_dwSlotNumber, int m_dwReserved) {
        final int mSAMPowerDownStatus = doSAMPowerDownCard(m_dwSlotNumber, m_dwReserved);
        return mSAMPowerDownStatus;
    }

    /**
     * Every argument passes through to the native exchange, and its status comes back as is;
     * McSamCardReader fills the char arrays with byte values 0 to 255.
     */
    public int exchangeData(int m_dwSlotNumber , char[] m_pbySendData, int m_dwSendSize
            , char[] m_pbyReceiveData, int[] m_pdwActualSize, int m_dwReserved) {
        final int mSAMExchangeDataStatus = doSAMExchangeData(m_dwSlotNumber , m_pbySendData,m_dwSendSize
                , m_pbyReceiveData,m_pdwActualSize, m_dwReserved);
        return mSAMExchangeDataStatus;
    }

    /**
     * The count comes back through the array argument; McSamCardReader reads index 0 only when the
     * status is SAM_STATE_OK.
     */
    public int getNumberOfSlot(int[] m_pdwNumber) {
        final int mSAMEGetNumberOfSlotStatus = doSAMGetNumberOfSlot(m_pdwNumber);
        return mSAMEGetNumberOfSlotStatus;
    }

    public int getCardResponse(int m_dwSlotNumber, char[] m_pbyReceiveData, int[] m_pdwActualSize, int m_dwReserved) {
        return doSAMGetCardResponse(m_dwSlotNumber, m_pbyReceiveData, m_pdwActualSize, m_dwReserved);
    }

    /**
     * The PPS bytes travel as chars; McSamCardReader masks them to 0 to 255 first.
     */
    public int negotiate(int m_dwSlotNumber, char m_byPPS0, char m_byPPS1, int m_dwReserved) {
        return doSAMNegotiate(m_dwSlotNumber, m_byPPS0, m_byPPS1, m_dwReserved);
    }

    /**
     * These natives are static and receive no instance, so nothing at the native layer tells one
     * McSam object from another.
     */
    private static native int doSAMOpen();
    private static native int doSAMClose();

    private static native int doSAMPowerUpCard(int slotNumber, int voltage);
    private static native int doSAMPowerDownCard(int slotNumber, int reserved);
    private static native int doSAMExchangeData(int slotNumber, char[] sendData, int sendSize, char[] receiveData, int[] actualSize, int reserved);

    private static native int doSAMGetNumberOfSlot(int[] number);

    private static native int doSAMGetCardResponse(int slotNumber, char[] receiveData, int[] actualSize, int reserved);

    private static native int doSAMNegotiate(int slotNumber, char pps0, char pps1, int reserved);
}
