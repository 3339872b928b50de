/*
 * Wraps a serial device opened through the native serialio library as Java streams, and forwards
 * static controls for the barcode reader's power, trigger, RTS, wake-up and switch lines to native
 * calls. The constructor opens the port, and isReady reports whether the native open returned a
 * descriptor. Reads and writes are gated by the shared static mIsPowerOff flag, and the static
 * powerState field lets turnOnBCR skip repeated requests. closeAll closes the streams, then
 * releases the native handle.
 */
package com.quanotra.cell.device.serial;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class McSerialIO {
    private static final String TAG = McSerialIO.class.getSimpleName();
    /**
     * Size of the scratch buffer that readPacket fills for each chunk.
     */
    private static final int  BUFFER_SIZE  = 512;

    private FileDescriptor mFd;
    protected InputStream mInputStream;
    protected OutputStream mOutputStream; 
    public static int BCR_POWER_ON = 1;
    public static int BCR_POWER_OFF = 0;
    private static final String BLOG_TAG = "USER_EVENT_LOG";
    /**
     * Shared by every instance: while true, reads return -1 and writes are dropped.
     */
    public static boolean mIsPowerOff = false;

    // Native Api
    private native static FileDescriptor open(String path, int baudrate, int parityBit, int dataBit, int stopBit, int flowCtrl);
    private native void close();

    private native static int BcrPowerCtrl(int state);
    private native static int SamPowerCtrl(int state);
    private native static int SwitchCtrl(int state);
    private native static int TRIGCtrl(int state);
    private native static int RTSCtrl(int state);
    private native static int WAKEUPCtrl(int state);
    private native static int PRINTMsg(int State);
    private native static int GetPowerDWN();
    private native static int GPIOPowerCtrl(int state);

    static { 
        // Runs in the static initializer so the library is loaded before any native method is
        // called.
        System.loadLibrary("serialio");
    }

    private byte [] mBuffer;

    public McSerialIO(int portNum, int baudrate) { 
        // Builds the path from the port number, so port 2 opens /dev/ttyO2, with parity 0, 8 data
        // bits, 1 stop bit and flow-control value 2.
        this(String.format("/dev/ttyO%d", portNum) , baudrate, 0, 8, 1, 2);  
    }

    public McSerialIO(String device, int baudrate, int parityBit, int dataBit, int stopBit, int flowCtrl) {
        mBuffer = new byte [BUFFER_SIZE];
        this.openPort(device, baudrate, parityBit, dataBit, stopBit, flowCtrl);
    }

    public void openPort(String device, int baudrate, int parityBit, int dataBit, int stopBit, int flowCtrl) {
        File devFile = new File(device);
        // A missing device leaves mFd null, so isReady returns false and no exception is thrown.
        if (!devFile.exists()) {
            Log.e(TAG, "Serial Path is not available");
            return;
        }

        mFd = open(devFile.getAbsolutePath(), baudrate, parityBit, dataBit, stopBit, flowCtrl);
        // Streams are created only when the native open succeeds; otherwise they stay null.
        if(mFd != null) {
            mInputStream = new FileInputStream(mFd);
            mOutputStream = new FileOutputStream(mFd);
        }
    }

    public boolean isReady() {
        return mFd != null;
    }

    public static void turnOnBCR(boolean isTurnOn, int delay) {
        // powerState starts true, so a first request to power on does nothing and takes no delay;
        // only a real change reaches the native call.
        if(powerState == isTurnOn) return;
        powerState = isTurnOn;
        Log.i(BLOG_TAG, "BCR: Power " + (isTurnOn ? "on" : "off"));
        McSerialIO.BcrPowerCtrl(isTurnOn ? BCR_POWER_ON : BCR_POWER_OFF);
        // The delay, in milliseconds, applies only when powering on.
        if (isTurnOn)
            sleep(delay);  
    }

    public static void turnOnGPIOPower(boolean isTurnOn) { 
        Log.i(BLOG_TAG, "GPIO: Power " + (isTurnOn ? "on" : "off"));
        McSerialIO.GPIOPowerCtrl(isTurnOn ? BCR_POWER_ON : BCR_POWER_OFF);
    }

    public static void switchToBCR() {
        McSerialIO.SwitchCtrl(3);
    }

    public static void turnOnTrigger(boolean isTurnOn) {
        Log.i(BLOG_TAG, "BCR: Trigger " + (isTurnOn ? "On" : "Off"));
        // The level is inverted: trigger on sends 0 and off sends 1; setRts and setCR8000WakeUp
        // follow the same mapping.
        McSerialIO.TRIGCtrl(isTurnOn ? 0 : 1);
    }

    public static void setRts(boolean isRtsLow) {
        McSerialIO.RTSCtrl(isRtsLow ? 0 : 1);
    }

    public static void setCR8000WakeUp(boolean isWakeup) {
        McSerialIO.WAKEUPCtrl(isWakeup ? 0 : 1);
    }

    public void PrintMessage(int Message) {
        McSerialIO.PRINTMsg(Message);
    }

    public static boolean GetSleepStatus() {
        return McSerialIO.GetPowerDWN() == 1;
    }

    public boolean isAvailable() {
        try { 
           return mInputStream != null && isReady() ? mInputStream.available() > 0 : false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } 
    }

    public int read() {
        try {
            // Returns -1 instead of blocking when no byte is waiting or power is flagged off.
            return mInputStream.available() > 0 && !mIsPowerOff ? mInputStream.read() : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int read(byte [] buf) {
        try {
            return mInputStream.available() > 0 && !mIsPowerOff ? mInputStream.read(buf) : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int read(byte [] buf, int offset, int len) {
        try {   
            // Unlike the other reads, this one does not check available(), so it can block until
            // data arrives.
            return mIsPowerOff ? -1 : mInputStream.read(buf, offset, len);  
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void readPacket(ArrayList<Byte> array) {
        // Reads chunks of up to BUFFER_SIZE bytes and appends each byte, pausing 5 ms between
        // chunks so bytes still arriving join the same packet; the loop ends once nothing is
        // pending.
        while(isAvailable()) {
            int len = read(mBuffer);
            if(len < 0) break;
            for(int i = 0; i < len; i++)
                array.add(Byte.valueOf(mBuffer[i]));
            sleep(5);
        }
    }

    public void write(byte b) {
        try {
            if(mOutputStream != null && !mIsPowerOff) mOutputStream.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(byte [] buf) {
        try {
        if(mOutputStream != null && !mIsPowerOff) mOutputStream.write(buf);
        } catch(IOException e ) {
            e.printStackTrace();
        }
    }

    public void write(String s) { 
        this.write(s.getBytes());
    }    

    public String toHexString(byte [] b, int len) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < len; ++i)  {
           // Example: bytes 0x0A and 0xFF with len 2 give "0x0A 0xFF ", with a trailing space.
           sb.append(String.format("0x%02X",b[i]));
           sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Both streams are nulled after closing so later writes skip them; the native handle is then
     * freed and mFd cleared, so isReady turns false.
     */
    public void closeAll() {
        try {
            if(mOutputStream != null) mOutputStream.close();
            if(mInputStream != null) mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOutputStream = null;
        mInputStream  = null;
        this.close();
        mFd = null;
    }

    public static void sleep(long msec) {
        try {
            // An interrupt only prints a trace and ends the wait early; the thread's interrupt
            // status stays cleared.
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards pending bytes one at a time until none is left or a read returns -1.
     */
    public void clean() {
        while(this.isAvailable() && this.read() != -1) ;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    /**
     * Assumed on at start; only turnOnBCR reads and updates it.
     */
    private static boolean powerState = true;
}
