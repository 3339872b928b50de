/*
 * Parses one framed packet, either from a byte array or live from an McSerialIO stream, and
 * exposes its body. A frame is an SOH byte, 14 header bytes whose last two give the body length,
 * the body, then 2 trailing bytes that are checked for room or read off but never kept. Both paths
 * leave only the body in mData and its length in mDataLength. The getters then read fixed offsets
 * in that body: a type byte at 6 and text from 7 on.
 */
package com.quanotra.cell.device.bcr.dci.code;

import android.util.Log;

import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.utils.McConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CrV1Packet {

    private final static String TAG = CrV1Packet.class.getSimpleName();

    private McSerialIO mSerialIo;
    private byte[] mData;
    private int mDataLength;

    private com.quanotra.cell.device.bcr.dci.code.CrPacket.TYPE mType = com.quanotra.cell.device.bcr.dci.code.CrPacket.TYPE.UNKNOWN;

    public CrV1Packet(byte[] data){
        this(data,0);
    }
    /**
     * On any framing failure the constructor returns early, leaving mData null, so isPacket() is
     * false and length() is 0.
     */
    public CrV1Packet(byte[] data, int index){
        if(data.length < index+15){
            return ;
        }

        // Header
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Skips leading bytes so a frame can start anywhere at or after index.
        while(index < data.length && data[index] != com.quanotra.cell.device.bcr.dci.code.CrPacket.Constants.SOH){
            index++;
        }

        if (data.length - index < 15) {
            return;
        }

        // Header bytes 12 and 13 after SOH sit at index+13 and index+14 and are widened to an int
        // through McConvert with two zero high bytes.
        int dataLength = McConvert.toInt(false, new byte[]{0, 0, data[(index+13)], data[(index+14)]});
        // Needs the body plus the 2 trailing bytes inside the array; for example, with SOH at 0
        // and length 10, data must hold at least 27 bytes.
        if (dataLength < 0 || dataLength + 2 > data.length - index - 15) {
            return;
        }

        mDataLength = dataLength;
        baos.write(data,index+15,mDataLength);
        // As in readPacket, mData holds the body alone.
        mData = baos.toByteArray();

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CrV1Packet(McSerialIO serialIO) {
        mSerialIo = serialIO;
        readPacket();
    }

    /**
     * Calling this on an instance built from a byte array clears its data, since mSerialIo is null
     * there.
     */
    public void readPacket() {


        mDataLength = 0;
        mData = null;

        if(mSerialIo == null){
            return;
        }

        int ch;

        // SOH must arrive within about 500 ms; a read of -1 means nothing is waiting, so the loop
        // sleeps 50 ms rather than spin.
        long starttime = System.currentTimeMillis() + 500;

        while ((ch = mSerialIo.read()) != com.quanotra.cell.device.bcr.dci.code.CrPacket.Constants.SOH && starttime > System.currentTimeMillis()) {
            if (ch == -1) {
                McSerialIO.sleep(50);
            }
        }


        int i = 0;
        int failCount = 0;
        if (ch == com.quanotra.cell.device.bcr.dci.code.CrPacket.Constants.SOH) {

            byte[] data = new byte[14];
            for (i = 0; i < 14; i++) {
                ch = mSerialIo.read();
                if (ch != -1) {
                    data[i] = (byte) ch;
                } else {
                    // Decrementing i retries the same slot; ten empty reads abandon the header
                    // with mData still null.
                    i--;
                    failCount += 1;
                    if (failCount == 10) {
                        Log.d(TAG, "Packet header is wrong");
                        return;
                    }
                    McSerialIO.sleep(50);
                }
            }
            mDataLength =  McConvert.toInt(false, new byte[]{0, 0, data[12], data[13]});
            // From here mData holds only the body. If a body read fails, mData is cleared and
            // mDataLength is reset to 0.
            mData = new byte[mDataLength];
            failCount = 0;

            for (i = 0; i < mDataLength; i++) {
                ch = mSerialIo.read();
                if (ch != -1) {
                    mData[i] = (byte) ch;
                } else {
                    i--;
                    failCount += 1;
                    if (failCount == 10) {
                        Log.d(TAG, "Packet data is wrong");
                        mData = null;
                        mDataLength = 0;
                        return;
                    }
                    McSerialIO.sleep(50);
                }
            }
            // Reuses the header buffer to consume the 2 trailing bytes so the next readPacket
            // starts at a fresh frame.
            mSerialIo.read(data,0,2);

        } else {
            Log.d(TAG, "No Packet data, ch= "+ch);
        }
    }

    public byte get(int index){
        return mData[index];
    }

    public com.quanotra.cell.device.bcr.dci.code.CrPacket.TYPE getType() {

        if(mData == null || mData.length == 0) {
            return com.quanotra.cell.device.bcr.dci.code.CrPacket.TYPE.NONE;
        }

        // the type byte sits at index 6
        if(mData.length < 7) {
            return com.quanotra.cell.device.bcr.dci.code.CrPacket.TYPE.UNKNOWN;
        }

        return com.quanotra.cell.device.bcr.dci.code.CrPacket.TYPE.get(mData[6]);
    }

    public String getMessage(){
        // Text spans body index 7 up to one byte before the end, so a 12-byte body yields the 4
        // bytes at 7 to 10.
        int dataLength = mDataLength-8;

        if(dataLength <= 0){
            return null;
        }
        return new String(mData,7,dataLength).trim();

    }

    public int getIntger(){
        String s = getMessage();
        if(s == null){
            return -1;
        }

        try {
            // The message is taken as hexadecimal; -1 covers both no message and unparsable text.
            return Integer.parseInt(s,16);
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }

        return -1;
    }

    public byte[] getDataBytes(){
        return mData;
    }

    public String getDataString() {
        return new String(getDataBytes());
    }

    public int length() {

        if(mData == null){
            return 0;
        }

        return mData.length;
    }

    public int dataLength() {
        return mDataLength;
    }

    public boolean isPacket() {
        return mData != null && mData.length > 0;
    }
}
