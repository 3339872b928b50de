/*
 * Compresses a whole byte array in one call on top of Deflater. Input is given at construction or
 * through setSource, and toByteArray drains the output in 1024-byte chunks before ending the
 * deflater. After that the instance cannot compress again.
 */
package com.quanotra.cell.database;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class McCompress extends Deflater {
	private static int BUF_SIZE = 1024;
	
	public McCompress(){
		super();
	}
	
	public McCompress(byte[] source){
		super();
		setInput(source);
	}
	
	public McCompress(byte[] source, int level){
		super(level);
		setInput(source);
	}
	
	public McCompress(byte[] source, int level, boolean noHeader){
		super(level, noHeader);
		setInput(source);
	}
	
    public void setSource(byte[] source){
    	setInput(source);
    }
    
    public byte[] toByteArray() {
		// finish marks the input as complete, so deflate keeps producing output, including the
		// stream's tail, until finished() turns true.
		finish();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUF_SIZE];
		int count, size = 0;

		while (!finished()) {
			count = deflate(buffer);

			try {
				baos.write(buffer, 0, count);
			} catch(OutOfMemoryError E) {
				Log.e("test", "size : " + size);
				end();
				throw E;
			}
			size += count;
		}
		end();

		return baos.toByteArray();
	}

    public static byte[] compress(byte[] source, int level, boolean noHeader){
		return new McCompress(source, level, noHeader).toByteArray();
	}

	public static byte[] compress(byte[] source){
		// The default uses level 9 and raw deflate with no zlib header, which matches
		// McDecompress's default of noHeader true.
		return compress(source, 9, true);
	}
}
