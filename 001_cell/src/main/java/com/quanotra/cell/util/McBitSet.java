/*
 * Reads the low bits of a BitSet back as a byte, int or long, with bit i of the set becoming bit i
 * of the number.
 */
package com.quanotra.cell.util;

import java.util.BitSet;

/**
 * Extends BitSet to provide conversion methods to byte, int and long
 */
public class McBitSet extends BitSet {
    private static final long serialVersionUID = 1L;

    public McBitSet(int bitNumber) {
        super(bitNumber);
    }

    public byte getByte() {
        byte ret = 0;
        // length() ends the loop after the highest set bit. Setting bit 7 gives a negative byte,
        // as bit 31 does for getInt.
        for (int i = 0; i < this.length() && i < 8; i++)
            if (this.get(i))
                ret |= (1 << i);
        return ret;
    }

    public int getInt() {
        int ret = 0;
        for (int i = 0; i < this.length() && i < 32; i++) {
            if (this.get(i))
                ret |= (1 << i);
        }
        return ret;
    }

    public long getLong() {
        long ret = 0;
        for (int i = 0; i < this.length() && i < 64; i++) {
            if (this.get(i))
                ret |= (1L << i);
        }
        return ret;
    }

}
