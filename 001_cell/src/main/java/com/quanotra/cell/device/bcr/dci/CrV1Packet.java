/*
 * Parses a V1 packet from the bar code reader, either found in a byte array or read from a serial
 * port, and keeps only the DATA section in mData. The byte-array constructor locates the 0x01
 * marker, takes the length from the last two header bytes, checks that DATA and the two trailing
 * bytes fit, and copies DATA. The serial constructor stores the port and calls readPacket.
 * readPacket clears the state first, so it can be called again to read the next packet from the
 * same port.
 */
package com.quanotra.cell.device.bcr.dci;

import android.util.Log;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.util.McConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CrV1Packet {
    
    /*
     * V1 Packet received from the bar code reader.
     * Layout : 0x01, 14 header bytes (the last two hold the data length),
     *          DATA, 2 trailing bytes.
     */

    private static final String TAG = CrV1Packet.class.getSimpleName();

    private CrPacket.TYPE mType = CrPacket.TYPE.UNKNOWN;
    private byte[] mData;
    private int mDataLength;
    private McSerialIO mSerialIo;

    public CrV1Packet(final byte [] packet) {
        this(packet, 0);
    }
    
    public CrV1Packet(final byte [] packet, int start) {
        
        // The packet needs at least 15 bytes from start: the marker and the 14 header bytes. If it
        // is shorter, mData stays null and isPacket() is false.
        if (packet.length < start + 15) { return; } 
        
        ByteArrayOutputStream ous = new ByteArrayOutputStream();
        
        int pos = start;
        // Bytes before the marker are skipped. If no marker is found, pos equals packet.length and
        // the next check returns.
        while (pos < packet.length && packet[pos] != 0x01) {
            ++pos;
        }
        
        if (packet.length - pos < 15) { return; }

        // The header occupies pos+1 to pos+14, so its last two bytes are at pos+13 and pos+14.
        // They are padded with two leading zero bytes before McConvert.toInt.
        int dataLength = McConvert.toInt(false, new byte[]{0x00, 0x00, packet[pos+13], packet[pos+14]});
        // DATA and two trailing bytes must follow the header. For example, with pos 0 and a length
        // of 10, the packet must hold at least 15+10+2 = 27 bytes.
        if (dataLength < 0 || packet.length - (pos + 15) < dataLength + 2) { return; }

        // mData keeps DATA alone, as readPacket leaves it, so getType and getMessage read the same
        // offsets for both.
        mDataLength = dataLength;
        ous.write(packet, pos + 15, mDataLength);

        mData = ous.toByteArray();
        
        try {
            ous.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CrV1Packet(McSerialIO serialio) {
        mSerialIo = serialio;
        readPacket();
    }

    public void readPacket() {
        mDataLength = 0;
        mData = null;
        if (mSerialIo == null) { return; }

        // This is a deadline 500 ms ahead, used only while hunting for the marker.
        long starttime = System.currentTimeMillis() + 500;
        int ch = 0;
        // Bytes other than the marker are discarded. A read of -1 is treated as nothing available
        // and waits 50 ms before trying again.
        while ((ch = mSerialIo.read()) != 0x01 && starttime > System.currentTimeMillis()) {
            if (ch == -1) { McSerialIO.sleep(50); }
        }

        if (ch == 0x01) {
            int retry = 0;
            byte[] hdr = new byte[14];
            for (int i = 0; i < hdr.length; ++i) {
                ch = mSerialIo.read();
                if (ch != -1) {
                    hdr[i] = (byte)ch;
                } else {
                    // Decrementing i retries the same slot. The retry count is shared across all
                    // 14 header bytes, so 10 empty reads in total abort, leaving mData null.
                    --i;
                    if (++retry == 10) {
                        Log.d(TAG, "Packet header is wrong");
                        return;
                    }
                    McSerialIO.sleep(50);
                }
            }

            mDataLength = McConvert.toInt(false, new byte[]{0x00, 0x00, hdr[12], hdr[13]});
            // As in the byte-array constructor, mData holds only DATA, without the marker or
            // header.
            mData = new byte[mDataLength];
            // The retry count is reset, so the DATA phase gets its own allowance of 10 empty
            // reads.
            retry = 0;
            for (int i = 0; i < mData.length; ++i) {
                ch = mSerialIo.read();
                if (ch != -1) {
                    mData[i] = (byte)ch;
                } else {
                    --i;
                    // On abort mData is reset to null, so isPacket() is false for a short read.
                    if (++retry == 10) {
                        Log.d(TAG, "Packet data is wrong");
                        mData = null;
                        mDataLength = 0;
                        return;
                    }
                    McSerialIO.sleep(50);
                }
            }

            // The two trailing bytes are read into hdr, which serves only as scratch space at this
            // point.
            mSerialIo.read(hdr, 0, 2);

        } else {
            Log.d(TAG, "No Packet data, ch= " + ch);
        }
    }

    public byte get(int index) {
        return mData[index];
    }

    /**
     * The type code is DATA byte 6. Null or empty DATA gives NONE; DATA of 1 to 6 bytes gives
     * UNKNOWN.
     */
    public CrPacket.TYPE getType() {
        if (mData != null && mData.length != 0) {
            if(mData.length <= 6){
                return CrPacket.TYPE.UNKNOWN;
            }else{
                return CrPacket.TYPE.get(mData[6]);
            }
        } else {
            return CrPacket.TYPE.NONE;
        }
    }

    public String getMessage() {
        // The message is DATA from index 7, without the last byte. For example, a length of 12
        // yields bytes 7 to 10. A length of 8 or less returns null.
        int length = mDataLength - 8;
        if (length <= 0) { return null; }
        return new String(mData, 7, length).trim();
    }

    /**
     * The message is parsed as hexadecimal. For example, "1A" gives 26. A missing message or one
     * that is not hex gives -1.
     */
    public int getIntger() {
        String value = getMessage();
        if (value == null) { return -1; }
        try {
            return Integer.parseInt(value, 16);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the field itself, so changes made by the caller show in get and getMessage. It is
     * null when no packet was read.
     */
    public byte[] getDataBytes(){
        return mData;
    }

    /**
     * Requires isPacket() to be true, because the String is built from getDataBytes() directly.
     */
    public String getDataString() {
        return new String(getDataBytes());
    }

    public int length() {
        if (mData == null) { return 0; }
        return mData.length;
    }

    public int dataLength(){
        return mDataLength;
    }

    public boolean isPacket() {
        if (mData != null && mData.length > 0) { return true; }
        return false;
    }
}
