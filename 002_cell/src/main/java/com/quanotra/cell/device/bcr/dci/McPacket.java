/*
 * Growable byte buffer built on ArrayList<Byte> that can append arrays or strings and copy ranges
 * out as byte arrays.
 */
package com.quanotra.cell.device.bcr.dci;

import java.util.ArrayList;

public class McPacket extends ArrayList<Byte>{
	
	private static final long serialVersionUID = 1L;

	public byte[] get() {
		return get(0, this.size());
	}
	
	public byte[] getFrom(int startIndex){
		return get(startIndex, this.size());
	}

	/**
	 * Length is clipped to the bytes left: with size 10, start 7 and length 5 it returns 3 bytes.
	 * A start equal to the size gives an empty array, and a start beyond the size gives null.
	 */
	public byte[] get(int startIndex, int length) {

		int size = this.size();
		byte[] ret = null;

		if (startIndex > size)
			return ret;
		else if (size < startIndex + length)
			length = size - startIndex;

		ret = new byte[length];
		for (int i = 0;  i < length ; i++)
			ret[i] = this.get(startIndex+i);

		return ret;		
	}

	public void add(byte[] data){
		for(byte b:data)
			this.add(b);
	}
	
	public void add(String data) {

		// String.getBytes with no charset uses the platform default encoding.
		add(data.getBytes());
	}
}
