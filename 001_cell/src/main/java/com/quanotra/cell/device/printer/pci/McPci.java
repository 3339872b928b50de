/*
 * Base class for printer drivers: it holds the streams a subclass opens and offers write and read
 * helpers over them. The helpers do nothing while a stream is null and print IO errors instead of
 * throwing them. print(McPrintDocument) walks the pages in list order and passes each one to the
 * subclass's page printer. Status codes are reported to mListener using values shared with
 * MiPrinterListener.
 */
package com.quanotra.cell.device.printer.pci;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class McPci
{
	public static final int STATUS_CONNECTED = MiPrinterListener.STATUS_CONNECTED;
	public static final int STATUS_DISCONNECTED = 0x1002;
	public static final int STATUS_NO_ERROR = 0x1001;
	public static final int STATUS_COVER_OPENED = STATUS_CONNECTED;
	public static final int STATUS_COVER_CLOSED = STATUS_CONNECTED;
	public static final int STATUS_NO_PAPER = STATUS_CONNECTED;
	public static final int STATUS_PAPER_PRESENT = STATUS_CONNECTED;
	public static final int STATUS_PAPER_ADEQUATE = STATUS_CONNECTED;
	public static final int STATUS_PAPER_NEAR_END = STATUS_CONNECTED;
	public static final int STATUS_CUTTER_ERROR = STATUS_CONNECTED;
	public static final int STATUS_CUTTER_NO_ERROR = STATUS_CONNECTED;
	public static final int STATUS_DRAWER_PIN_LOW = STATUS_CONNECTED;
	public static final int STATUS_DRAWER_PIN_HIEH = STATUS_CONNECTED;

	protected Context mContext;
	protected InputStream mInputStream;
	protected OutputStream mOutputStream;
	protected MiPrinterListener mListener;

	public void setListener(MiPrinterListener listener)
	{
		mListener = listener;
	}

	/**
	 * Does nothing until a subclass has set mOutputStream; an IOException is logged and dropped,
	 * so callers never learn that a write failed.
	 */
	public void write(byte[] bytes)
	{
		try
		{
			if (mOutputStream != null)
			{
				mOutputStream.write(bytes);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void write(byte b)
	{
		try
		{
			if (mOutputStream != null)
			{
				mOutputStream.write(b);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void write(String text)
	{
		// Encodes with the platform default charset.
		write(text.getBytes());
	}

	public int read(byte[] buffer)
	{
		try
		{
			// Reads only data that is already buffered, so it does not wait for the printer. It
			// returns 0 when there is no stream, nothing is available, or an error occurs.
			if (mInputStream != null && mInputStream.available() > 0)
			{
				int count = mInputStream.read(buffer);
				return count;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public void print(McPrintDocument document)
	{
		for (McCanvas canvas : document)
		{
			print(canvas);
		}
	}

	/**
	 * Print image.
	 * 
	 * @param bitmap the bitmap
	 */
	public abstract void print(Bitmap bitmap);
	
	public abstract void print(McCanvas page);
}
