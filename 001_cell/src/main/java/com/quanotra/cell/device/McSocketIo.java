/*
 * Connects a TCP socket to a host looked up at construction, on port 9100 unless another is given,
 * and reports connection, failure and disconnect to an optional listener as McIo codes. open
 * starts the connect on an AsyncTask worker and returns before the socket exists. The stream
 * getters return null until a connection is made and after close. Connect and failure callbacks
 * come from the worker thread.
 */
package com.quanotra.cell.device;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class McSocketIo extends McIo{
	int mPort = 9100;
	Socket mSocket;
	InetAddress mHostAddress;
	MiIoListener mListener;
	
	class ConnectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// mSocket is assigned on the worker thread; getters called before this point see
				// null.
				mSocket = new Socket(mHostAddress, mPort);
				if (mListener != null) {
					mListener.onStatusChanged(McIo.STATUS_CONNECTED);
				}
				
			}catch (IOException e) {
				if (mListener != null) {
					mListener.onStatusChanged(McIo.STATUS_FAILED_TO_CONNECT);
				}
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public McSocketIo(){
		
	}
	
	public McSocketIo(String hostName){
		try {
			// On an unknown host the error is logged and mHostAddress stays null.
			mHostAddress = InetAddress.getByName(hostName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}		
	}
	
	public McSocketIo(String hostName,int port){
		this(hostName);
		mPort = port;
	}
	
	public void open(){
		new ConnectTask().execute();
	}

	
	public void close(){
		
		// DISCONNECTED is reported only when a connected socket closes without an exception;
		// mSocket is kept afterwards, so isClosed() is what later marks it unusable.
		if(mSocket != null && mSocket.isConnected()){
			try {
				mSocket.close();
				if (mListener != null) {
					mListener.onStatusChanged(McIo.STATUS_DISCONNECTED);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setListner( MiIoListener listener){
		mListener = listener;
	}
	
	public InputStream getInputStream(){
		try {
			// isConnected() stays true after a socket has been closed, so the isClosed() check is
			// what rejects a closed socket.
			if(mSocket == null || !mSocket.isConnected() || mSocket.isClosed()){
				return null;
			}
			return mSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public OutputStream getOutputStream(){
		try {
			if(mSocket == null || !mSocket.isConnected() || mSocket.isClosed()){
				return null;
			}
			return mSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
