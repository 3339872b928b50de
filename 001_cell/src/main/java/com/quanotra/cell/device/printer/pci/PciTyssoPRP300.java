/*
 * Printer driver that connects over USB serial or a TCP socket and sends command bytes built by
 * PlEscP2. For USB, open() registers mUsbReceiver and asks permission for one attached device.
 * When permission is granted, the receiver calls openUsbSerial, which opens the serial port, takes
 * its streams, reports the status and queries the printer. For a socket, open(ip, port) registers
 * this object as the IO listener, and the streams are taken when the socket reports
 * STATUS_CONNECTED. mListener must be set before either path connects, because both call it
 * directly.
 */
package com.quanotra.cell.device.printer.pci;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.McSocketIo;
import com.quanotra.cell.device.MiIoListener;

import java.util.HashMap;

public class PciTyssoPRP300 extends McPci implements MiIoListener
{
	private static final String ACTION_USB_PRINTER_PERMISSION = "com.cell.usb.printer_permission";

	McSerialIO mSerialIO;
	McSocketIo mSocketIO;

	public PciTyssoPRP300(Context context)
	{
		mContext = context;
	}

	public boolean open()
	{
		// The broadcast with this custom action is what mUsbReceiver listens for.
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PRINTER_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PRINTER_PERMISSION);
		mContext.registerReceiver(mUsbReceiver, filter);
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		// With no device attached, the receiver is removed and false is returned; true only means
		// that permission was requested.
		if (deviceList.isEmpty())
		{
			mContext.unregisterReceiver(mUsbReceiver);
			return false;
		}
		// Takes the first attached USB device.
		UsbDevice device = deviceList.get(deviceList.keySet().toArray()[0]);
		usbManager.requestPermission(device, mPermissionIntent);
		return true;
	}

	public void openUsbSerial()
	{
		// /dev/ttyACMx: Communications Device Class (CDC) ACM
		mSerialIO = new McSerialIO("/dev/ttyACM0", 115200, 0, 8, 1, 2);
		// On failure the stream fields are left unchanged and only DISCONNECTED is reported.
		if (mSerialIO.isReady())
		{
			mInputStream = mSerialIO.getInputStream();
			mOutputStream = mSerialIO.getOutputStream();
			mListener.onStatusChanged(STATUS_CONNECTED);
			getInfo();
		}
		else
		{
			mListener.onStatusChanged(STATUS_DISCONNECTED);
		}
	}

	public boolean open(String ip, int port)
	{
		mSocketIO = new McSocketIo(ip, port);
		mSocketIO.setListner(this);
		// The socket listener reports the connection once the printer answers.
		mSocketIO.open();
		// Returns true whether or not the connection succeeds; the outcome arrives later through
		// onStatusChanged.
		return true;
	}

	public void close()
	{
		// Each transport is closed and cleared on its own, so this works whichever one was opened.
		if (mSerialIO != null)
		{
			mSerialIO.closeAll();
			mSerialIO = null;
		}
		if (mSocketIO != null)
		{
			mSocketIO.close();
			mSocketIO = null;
		}
	}

	@Override
	public void onStatusChanged(int status)
	{
		// Status comes from the socket registered in open(ip, port), so the streams are taken from
		// mSocketIO; any other status is ignored.
		switch (status)
		{
			case STATUS_CONNECTED:
				mInputStream = mSocketIO.getInputStream();
				mOutputStream = mSocketIO.getOutputStream();
				mListener.onStatusChanged(STATUS_CONNECTED);
				break;
		}
	}

	String id;

	public void getInfo()
	{
		// Sends a real-time status request with argument 4, then reads at once; because read does
		// not wait, the reply must already be buffered to be captured.
		write(PlEscP2.getCommandBytes(PlEscP2.CMD_REALTIME_STATUS_TRANSMISSION, (byte) 4));
		byte[] buffer = new byte[64];
		read(buffer);
		// Builds the string from all 64 bytes in the default charset, including any unfilled
		// trailing bytes.
		id = new String(buffer);
	}

	public void setFont(boolean b, boolean bold, boolean h, boolean w, boolean underline)
	{
		write(PlEscP2.setFont(b, bold, h, w, underline));
	}

	public void setCharSpacing(int n)
	{
		write(PlEscP2.setCharSpacing(n));
	}

	public void setLineSpacing(int n)
	{
		write(PlEscP2.setLineSpacing(n));
	}

	public void setDefautlLineSpacing()
	{
		write(PlEscP2.setDefaultLineSpacing());
	}

	public void setLeftPosition(int n)
	{
		write(PlEscP2.setLeft(n));
	}

	public void cutPaper(int n)
	{
		write(PlEscP2.cutPaper(n));
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (ACTION_USB_PRINTER_PERMISSION.equals(action))
			{
				synchronized (this)
				{
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// If permission is denied or no device is attached, nothing is opened and no
					// status is reported.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						if (device != null)
						{
							openUsbSerial();
						}
					}
				}
			}
		}
	};

	@Override
	public void print(Bitmap bitmap)
	{
		write(PlEscP2.getBitmapData(bitmap));
	}

	@Override
	public void print(McCanvas page)
	{
		// A page prints as its backing bitmap, so a web page printed before it finishes loading
		// comes out blank.
		print(page.toBitmap());
	}
}
