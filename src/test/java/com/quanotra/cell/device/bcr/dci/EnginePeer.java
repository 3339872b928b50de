package com.quanotra.cell.device.bcr.dci;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The far end of a scan engine's serial line: socat links a pseudo-terminal pair, one end as the
 * port the driver opens (CELL_DEV/ttyO3, see stubs/native/serialio.c), the other read here. The
 * subclass plays the engine's protocol on the bytes that come; on each press of the trigger line
 * (the "trigger" file going to 0) the next queued answer is sent, as an engine sends what it read.
 */
abstract class EnginePeer extends Thread {
	final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private final ConcurrentLinkedQueue<byte[]> mReads = new ConcurrentLinkedQueue<byte[]>();
	private final File mTrigger;
	private final Process mSocat;
	private final InputStream mIn;
	private final OutputStream mOut;
	private volatile boolean mRunning = true;
	protected final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

	EnginePeer() throws Exception {
		File dev = new File(System.getenv("CELL_DEV"));
		dev.mkdirs();
		File port = new File(dev, "ttyO3");
		File peer = new File(dev, "peer");
		mTrigger = new File(dev, "trigger");
		port.delete();
		peer.delete();
		mTrigger.delete();
		mSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + peer).start();
		for (int i = 0; i < 200 && !(port.exists() && peer.exists()); ++i) {
			Thread.sleep(10);
		}
		mIn = new FileInputStream(peer);
		mOut = new FileOutputStream(peer);
		setDaemon(true);
		start();
	}

	/** Queues what the engine sends on the next trigger press. */
	void onTrigger(byte[] bytes) {
		mReads.add(bytes);
	}

	/** Takes the complete commands from mBuffer, answering each. */
	protected abstract void handle(byte[] buffer) throws IOException;

	protected void send(byte[] bytes) throws IOException {
		mOut.write(bytes);
		mOut.flush();
	}

	@Override
	public void run() {
		String trigger = "1";
		byte[] chunk = new byte[512];
		try {
			while (mRunning) {
				if (mIn.available() > 0) {
					int n = mIn.read(chunk);
					mBuffer.write(chunk, 0, n);
					handle(mBuffer.toByteArray());
					continue;
				}
				String level = mTrigger.exists() ? new String(Files.readAllBytes(mTrigger.toPath())).trim() : "1";
				if (level.equals("0") && !trigger.equals("0") && !mReads.isEmpty()) {
					// The driver empties its input just after pressing the trigger.
					Thread.sleep(200);
					send(mReads.poll());
				}
				trigger = level;
				Thread.sleep(5);
			}
		} catch (Exception e) {
			// the line went away
		}
	}

	/** Keeps the bytes from index on for the next call of handle. */
	protected void consume(byte[] buffer, int index) {
		mBuffer.reset();
		mBuffer.write(buffer, index, buffer.length - index);
	}

	void close() {
		mRunning = false;
		mSocat.destroy();
	}

	static void until(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	static String hex(byte[] bytes, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; ++i) {
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}
}
