package com.quanotra.cell.device.sam;

import android.content.Context;

import com.quanotra.cell.must.McMustObject;

public class McSamCardReader extends McMustObject {

    /**
     * Fixed type and name passed to the McMustObject base for every instance.
     */
    private final static TYPE mType = TYPE.autoid;
    private final static String mName = "SAM";

    public McSamCardReader(final Context context) {
        super(context, mType, mName);
    }

    public void open(){
    }

    public void close() {
    }

    public void powerUp() {
    }

    public void powerUp(int slot, int voltage) {
    }

    /**
     * The no-argument overloads here always use slot 1.
     */
    public void powerDown() {
        powerDown(1);
    }

    public void powerDown(int slot) {
    }

    public void sendCardCommand(byte[] gecycesRequestAPDU) {
        sendCardCommand(1, gecycesRequestAPDU);
    }

    public void sendCardCommand(int slot, byte[] gecycesRequestAPDU) {
    }

    public int getSlotCounts() {
        // -1 is returned as the slot count in every case.
        return -1;
    }

    public byte[] getCardResponse(int slot) {
        return null;
    }

    public void negotiate(byte PPS0, byte PPS1) {
        negotiate(1, PPS0, PPS1);
    }

    public void negotiate(int slot, byte PPS0, byte PPS1) {
    }

    /**
     * With no keys recognised, get() returns null and set() has no effect.
     */
    @Override
    protected boolean isKey(String key) {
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
