/*
 * Serves HTTP over plain sockets. start binds the listening socket and starts a daemon accept
 * thread, and each accepted connection gets its own daemon thread, which runs a session until the
 * socket closes. Open sockets are kept in a synchronized set, so stop can close the listener and
 * every connection and then wait for the accept thread. Each session takes the listener that is
 * current when its connection starts.
 */
package com.quanotra.cell.internet.httpd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

public class McHttpServer {

	public static final int SOCKET_TIMEOUT = 5000;

	public enum Method {
		GET, PUT, POST, DELETE, HEAD, OPTIONS;
		/**
		 * The lookup ignores case, and an unknown name makes valueOf throw
		 * IllegalArgumentException.
		 */
		static Method lookup(String method) {
			return Method.valueOf(method.toUpperCase());
		}
	}

	public static class RequestRunner {

		/**
		 * Only the accept thread increments this, so threads get names such as Request 1 and
		 * Request 2.
		 */
		private long mCount = 0;

		public void exec(Runnable code) {
			Thread t = new Thread(code);
			t.setDaemon(true);
			t.setName(String.format("Request %d", ++mCount));
			t.start();
		}
	}

	private final String mHostName;
	private final int mPort;
	private ServerSocket mServerSocket;
	private Set<Socket> mSocketConnections = new HashSet<Socket>();
	private RequestRunner mRequetRunner;
	private MiHttpRequestListener mListener = null;

	private Thread mServiceThread = new Thread(new Runnable() {
		public void run() {
			do {
				try {
					// Once stop closes the server socket, accept throws. The exception is
					// swallowed and the loop condition then ends the thread.
					final Socket clientSocket = mServerSocket.accept();
					registerConnection(clientSocket);
					// Reads that block for longer than 5000 ms fail with a timeout instead of
					// holding the thread.
					clientSocket.setSoTimeout(SOCKET_TIMEOUT);
					final InputStream inputStream = clientSocket.getInputStream();
					mRequetRunner.exec(new Runnable() {

						@Override
						public void run() {
							OutputStream outputStream = null;
							try {
								outputStream = clientSocket.getOutputStream();
								McHttpSession session = new McHttpSession(inputStream, outputStream,
										clientSocket.getInetAddress());
								session.setListener(mListener);
								// Requests on one connection are served in turn until the socket
								// is closed locally, for example by stop.
								while (!clientSocket.isClosed()) {
									session.execute();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								McHttpUtil.safeClose(outputStream);
								McHttpUtil.safeClose(inputStream);
								McHttpUtil.safeClose(clientSocket);
								unRegisterConnection(clientSocket);
							}
						}
					});
				} catch (IOException e) {
				}
			} while (!mServerSocket.isClosed());
		}
	});

	public McHttpServer(int port) {
		this(null, port);
	}

	public McHttpServer(String hostname, int port) {
		mHostName = hostname;
		mPort = port;
		mRequetRunner = new RequestRunner();
	}

	public void setListener(MiHttpRequestListener listener) {
		mListener = listener;
	}

	public void start() throws IOException {
		mServerSocket = new ServerSocket();
		mServerSocket.bind((mHostName != null) ? new InetSocketAddress(mHostName, mPort) : new InetSocketAddress(
				mPort));
		mServiceThread.setDaemon(true);
		mServiceThread.setName("Http Service Thread");
		mServiceThread.start();
	}

	public void stop() {
		try {
			McHttpUtil.safeClose(mServerSocket);
			closeAllConnections();
			// This runs after the sockets are closed, so the blocked accept has already failed and
			// the thread can exit.
			mServiceThread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getListeningPort() {
		return mServerSocket == null ? -1 : mServerSocket.getLocalPort();
	}

	public final boolean isStarted() {
		// Becomes true once start has created the server socket and stays true after stop.
		return mServerSocket != null && mServiceThread != null;
	}

	public final boolean isAlive() {
		return isStarted() && !mServerSocket.isClosed() && mServiceThread.isAlive();
	}

	private synchronized void registerConnection(Socket socket) {
		mSocketConnections.add(socket);
	}

	private synchronized void unRegisterConnection(Socket socket) {
		McHttpUtil.safeClose(socket);
		mSocketConnections.remove(socket);
	}

	private synchronized void closeAllConnections() {
		for (Socket socket : mSocketConnections) {
			McHttpUtil.safeClose(socket);
		}
		mSocketConnections.clear();
	}
}
