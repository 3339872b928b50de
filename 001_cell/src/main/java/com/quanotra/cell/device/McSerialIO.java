/*
 * Opens a serial device through the native serialio library and wraps the returned file descriptor
 * in input and output streams for writing, polled reading, packet collection and draining. The
 * constructors open the port at once, and isReady tells whether the native open gave back a
 * descriptor. While the static mIsPowerOff flag is set, every instance drops writes and returns -1
 * from reads. Static methods pass on/off values to native controls, and turnOnBCR remembers the
 * last requested state. closeAll closes the streams first and then the native handle.
 */
package com.quanotra.cell.device;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class McSerialIO{
	protected OutputStream mOutputStream;
	protected InputStream mInputStream;
	/**
	 * Non-null only after the native open succeeds; closeAll clears it again.
	 */
	private FileDescriptor mFd;

    static {
        // Runs once, when the class is first used; every native method below needs it.
        System.loadLibrary("serialio");
    }

    public static int BCR_POWER_ON 				=       1;
    public static int BCR_POWER_OFF 			=       0;
	private static final String BLOG_TAG 		=		"USER_EVENT_LOG";	
    /**
     * Shared by all instances; when true, writes send nothing and all three read methods return
     * -1.
     */
    public static boolean mIsPowerOff   =       false;
	
	/**
	 * Scratch buffer that readPacket fills; each pass moves at most 512 bytes.
	 */
	private byte[] mBuffer;
	private final static int BUFFER_SIZE = 512;

	private static final String TAG = McSerialIO.class.getSimpleName();
	
	public McSerialIO(int portNum,int baud){
		// Port 2 becomes "/dev/ttyO2"; the parity, bit, stop and flow values go to the native open
		// unchanged.
		this(	String.format("/dev/ttyO%d", portNum),
				baud,
				0, 	/* Parity */
				8,	/* BitSize */
				1,	/* StopBit */
				2   /* Flow_Ctrl */
				);
	}
	
	public McSerialIO(String path,int baud, int parity, int bitSize, int stopBit ,int Flow_Ctrl){
		mBuffer = new byte[BUFFER_SIZE];
		openPort(path, baud, parity, bitSize, stopBit, Flow_Ctrl);		
	}
	
	public void openPort(String path,int baud, int parity, int bitSize, int stopBit ,int Flow_Ctrl){
		/* Check device file (libserialio opens it under the folder CELL_DEV names, where set) */
		String dev = System.getenv("CELL_DEV");
		// With CELL_DEV set to a folder X, "/dev/ttyO2" is checked as X + "/ttyO2", because
		// substring(4) keeps the slash. Paths outside /dev/, or with CELL_DEV unset, are checked
		// as given.
		File file = new File(dev != null && path.startsWith("/dev/") ? dev + path.substring(4) : path);
		if(!file.exists()){
			Log.e(TAG, "Serial Path is not available");
			// The method returns without opening, so a new instance stays not ready.
			return;
		}
		
		/* Open file with options */
		mFd = open(path, baud, parity , bitSize , stopBit , Flow_Ctrl);
		// A null descriptor leaves both streams null, so writes do nothing and isAvailable returns
		// false.
		if(mFd != null){
			mInputStream = new FileInputStream(mFd);
			mOutputStream = new FileOutputStream(mFd);
		}
	}
	
	public boolean isReady(){
		if( mFd != null ){
			return true;
		}
		return false;
	}
	
	public void write( byte value ){
		try {
            // Data is dropped silently when there is no stream or the power-off flag is set.
            if( mOutputStream != null && !mIsPowerOff ) {
                mOutputStream.write( value );
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void write( byte[] buffer){
		try {
            if( mOutputStream != null && !mIsPowerOff ) {
                mOutputStream.write( buffer );
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void write(String command){
		// getBytes uses the platform default charset.
		write(command.getBytes());
	}
	
	public boolean isAvailable(){
		try {
			// False with no stream or no descriptor, and also when available() throws.
			if(mInputStream == null || !isReady()){
				return false;
			}

			if(mInputStream.available() > 0 )
				return true;
			else
				return false;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int read(){
        try {
            // The read methods use mInputStream directly, so the port must be open. A -1 result
            // means nothing was buffered, the power was off, or there was an error.
            if( mInputStream.available() > 0 && !mIsPowerOff ) {
                return mInputStream.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
	}
	public int read(byte[] buffer){
        try {
            if( mInputStream.available() > 0 && !mIsPowerOff) {
                return mInputStream.read( buffer );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
	}
	
	public int read( byte[] buffer, int offset,int length){
        try {
            if( !mIsPowerOff ) {
                // This read skips the available() check, so it can block until data arrives.
                return mInputStream.read( buffer, offset, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
	}
	
	public void readPacket(ArrayList<Byte> packet){
		// Bytes are appended to the caller's list, which is never cleared. With 600 bytes waiting,
		// the first pass takes 512 and the second takes 88; the 5 ms pause gives late bytes a
		// chance to arrive before available() is checked again.
		while(isAvailable()){
			int len = read(mBuffer);
			// A -1 result from read (power off or an error) ends the loop.
			if(len < 0) break;
			for(int i = 0; i< len ;++i){
				packet.add(mBuffer[i]);
			}
			sleep(5);
		}
	}
	
	public String toHexString(byte[] buf,int size){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < size ; ++i){
			// Each byte becomes "0x" plus two uppercase hex digits and a space, and negative bytes
			// print unsigned: {0x1B, -1} gives "0x1B 0xFF ". size must not exceed buf.length.
			sb.append(String.format("0x%02X", buf[i]));
			sb.append(" ");
		}
		
		return sb.toString();
	}
	
	public void closeAll() {
		try {
			if(mOutputStream != null) mOutputStream.close();
			if(mInputStream != null) mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		mOutputStream = null;
		mInputStream = null;
		// The native close runs while mFd is still set; nulling mFd afterwards makes isReady
		// false.
		close();
		mFd = null;
	}
	
	public static void sleep(long msec){
		try {
			// An interrupt ends the wait early and is only logged.
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void clean(){
		// Discards everything currently buffered, one byte at a time; a read that gets nothing
		// (power off or an error) ends it.
		while(isAvailable() && read() != -1);
	}
	
	public InputStream getInputStream(){
		// Returns null if the open failed or after closeAll.
		return mInputStream;
	}
	
	public OutputStream getOutputStream(){
		return mOutputStream;
	}
	
	// JNI
    private static native FileDescriptor open(String path, int baud, int parity ,int bitSize ,int stopBit ,int FlowCtrl);
    private native void close();
    private static native int BcrPowerCtrl(int OnOff);
    private static native int SamPowerCtrl(int OnOff);
    private static native int SwitchCtrl(int mode);
    private static native int TRIGCtrl(int OnOff);
    private static native int RTSCtrl(int OnOff);
    private static native int WAKEUPCtrl(int OnOff);
    private static native int PRINTMsg(int mode);
    private static native int GetPowerDWN();
    private static native int GPIOPowerCtrl(int OnOff);
 
	public static void switchToBCR(){
		// Mode 3 is handed to the native switch as is.
		SwitchCtrl(3);
	}

    /**
     * Starts true, so the first turnOnBCR(true) returns without calling into native code; only a
     * change of state reaches BcrPowerCtrl.
     */
    private static boolean powerState = true;
    public static void turnOnBCR( boolean enabled, int waitMs ){
    	if( powerState == enabled ) return;
    	powerState = enabled;
        Log.i(BLOG_TAG, "BCR: Power "+ (enabled?"on":"off"));
        BcrPowerCtrl(enabled?BCR_POWER_ON:BCR_POWER_OFF);
        if( enabled ){
            // The wait happens only after powering on.
            sleep(waitMs);
        }
    }

    public static void turnOnTrigger( boolean enabled) {
        Log.i(BLOG_TAG, "BCR: Trigger " + (enabled ? "On" : "Off"));
        // true maps to 0 and false to 1, and setRts and setCR8000WakeUp below use the same
        // inverted mapping.
        TRIGCtrl(enabled ? 0 : 1);
    }

    static public void setRts( boolean cts ){
        RTSCtrl(cts?0:1);
    }

    public static void setCR8000WakeUp(boolean OnOff){
        WAKEUPCtrl( OnOff?0:1);
    }

    public static void PrintMessage(int type)
    {
        PRINTMsg(type);
    }

    public static boolean GetSleepStatus()
    {
        // True only when the native call returns exactly 1.
        return GetPowerDWN() == 1;
    }
    
    public static void turnOnGPIOPower( boolean enabled){
        Log.i(BLOG_TAG, "GPIO: Power "+ (enabled?"on":"off"));
        // Here enabled maps to 1 and disabled to 0, and no state is tracked, unlike turnOnBCR.
        GPIOPowerCtrl(enabled?BCR_POWER_ON:BCR_POWER_OFF);
    }
}
