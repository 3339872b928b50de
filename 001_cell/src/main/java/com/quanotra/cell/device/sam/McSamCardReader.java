/*
 * Adapts McSam to the McMustObject base as an autoid-typed object named SAM. It offers byte-array
 * commands with fixed defaults of slot 1, voltage argument 5 and reserved 0. Signed Java bytes are
 * widened to chars of 0 to 255 on the way into the driver and narrowed back on the way out. Only
 * getSlotCounts and getCardResponse check for SAM_STATE_OK; the other calls drop the driver
 * status, and the key/value overrides do nothing.
 */
package com.quanotra.cell.device.sam;

import android.content.Context;

import com.quanotra.cell.must.McMustObject;

public class McSamCardReader extends McMustObject {

    private final static TYPE mType = TYPE.autoid;
    private final static String mName = "SAM";
    /**
     * Size in chars of every receive buffer handed to the driver.
     */
    private final static int MAX_RESPONSE = 258;

    private final McSam mSam;

    public McSamCardReader(final Context context) {
        super(context, mType, mName);
        mSam = new McSam(context);
    }

    public void open(){
        mSam.open();
    }

    public void close() {
        mSam.close();
    }

    public void powerUp() {
        // Defaults to slot 1 with voltage argument 5.
        powerUp(1, 5);
    }

    public void powerUp(int slot, int voltage) {
        mSam.powerUpCard(slot, voltage);
    }

    public void powerDown() {
        powerDown(1);
    }

    public void powerDown(int slot) {
        mSam.powerDownCard(slot, 0);
    }

    public void sendCardCommand(byte[] gecycesRequestAPDU) {
        sendCardCommand(1, gecycesRequestAPDU);
    }

    public void sendCardCommand(int slot, byte[] gecycesRequestAPDU) {
        // Masking with 0xFF maps a negative byte such as (byte)0x90 = -112 to char 144, not to the
        // sign-extended 0xFF90.
        final char[] send = new char[gecycesRequestAPDU.length];
        for(int i = 0; i < send.length; i++)
            send[i] = (char)(gecycesRequestAPDU[i] & 0xFF);
        // The receive buffer and size array are local and dropped, so this method returns no
        // reply; getCardResponse reads a response separately.
        mSam.exchangeData(slot, send, send.length, new char[MAX_RESPONSE], new int[1], 0);
    }

    /**
     * -1 when the reader does not tell the slot count.
     */
    public int getSlotCounts() {
        final int[] number = new int[1];
        return mSam.getNumberOfSlot(number) == McSam.SAM_STATE_OK ? number[0] : -1;
    }

    /**
     * The card's answer to the last command (the ATR after power-up), null on failure.
     */
    public byte[] getCardResponse(int slot) {
        final char[] receive = new char[MAX_RESPONSE];
        final int[] size = new int[1];
        if(mSam.getCardResponse(slot, receive, size, 0) != McSam.SAM_STATE_OK)
            return null;
        // The driver sets the result length through size[0], and the (byte) cast keeps only the
        // low 8 bits of each char, reversing the masking done on send.
        final byte[] response = new byte[size[0]];
        for(int i = 0; i < response.length; i++)
            response[i] = (byte)receive[i];
        return response;
    }

    public void negotiate(byte PPS0, byte PPS1) {
        negotiate(1, PPS0, PPS1);
    }

    public void negotiate(int slot, byte PPS0, byte PPS1) {
        // Same 0xFF masking as in sendCardCommand, so PPS values above 0x7F keep their 8-bit
        // value.
        mSam.negotiate(slot, (char)(PPS0 & 0xFF), (char)(PPS1 & 0xFF), 0);
    }

    @Override
    protected boolean isKey(String key) {
        // No keys are recognised, so get and set have nothing to act on.
        return false;
    }

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public void set(String key, String value) {

    }

    @Override
    public void build(String tag, String format) {

    }
}
