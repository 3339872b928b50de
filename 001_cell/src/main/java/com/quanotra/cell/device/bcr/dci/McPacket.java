/*
 * Growable byte buffer built on ArrayList<Byte>. Bytes are appended from arrays or strings, and
 * ranges are copied back out as byte[].
 */
package com.quanotra.cell.device.bcr.dci;

import java.util.ArrayList;

public class McPacket extends ArrayList<Byte> {

	private static final long serialVersionUID = 1L;
	
    public byte[] get() {
    	return get(0, size());
    }
    
    public byte[] getFrom(int start) {
    	return get(start, size());
    }
    
    /**
     * The length is clipped to what remains. For example, with size 10, start 8 and length 5, two
     * bytes are copied. A start equal to size gives an empty array; a start beyond size gives
     * null.
     */
    public byte[] get(int start, int length) {
    	
    	int len = size();
    	if (start > len) { return null; }
    	
    	len = len < start + length ? len - start: length;

    	byte[] values = new byte[len];
    	for (int i = 0; i < values.length; ++i) {
    		values[i] = get(start + i);
    	}
    	
    	return values;
    }

    public void add(byte [] values) {
    	for (byte v : values) {
    		add(Byte.valueOf(v));
    	}
    }
    
    public void add(String values) {
    	add(values.getBytes());
    }
}
