package com.quanotra.cell.database;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class McDecompress extends Inflater {
	private static int BUF_SIZE = 1024;
	
	public McDecompress(){
		super();
	}
	
	public McDecompress(byte[] source){
		super();
		setInput(source);
	}
	
	public McDecompress(byte[] source, boolean noHeader){
		super(noHeader);
		setInput(source);
	}
	
	public void setSource(byte[] source){
		setInput(source);
	}
	
	public byte[] toByteArray(){
		byte[] decompressedBytes = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUF_SIZE];
		int count = 0;

		try {
			// bytes after the stream's end, or a stream that asks for a dictionary, give no more output
			while (!needsInput() && !finished() && !needsDictionary()) {
				count = inflate(buffer);
				baos.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			// corrupt data, or data of the other header mode, gives no bytes at all, not a part
			end();
			return null;
		}

		end();

		decompressedBytes = baos.toByteArray();

		return decompressedBytes;
	}
	
	public static byte[] decompress(byte[] source, boolean noHeader){
		return new McDecompress(source, noHeader).toByteArray();
	}
	
	public static byte[] decompress(byte[] source){
		return decompress(source, true);
	}
}
