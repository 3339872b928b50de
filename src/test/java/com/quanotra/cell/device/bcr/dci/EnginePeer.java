package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.PtyPeer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * A scan engine on the far end of /dev/ttyO3. The subclass plays the engine's protocol on the bytes
 * that come and keeps each command in commands; on each scan (the trigger line pressed, active low,
 * and a new read thread of the driver polling the port) the next queued read is sent, as the engine
 * sends what it decoded.
 */
abstract class EnginePeer extends PtyPeer {
	final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled from the test thread by onTrigger and polled on the play thread, so it is a
	 * concurrent queue.
	 */
	private final ConcurrentLinkedQueue<byte[]> mReads = new ConcurrentLinkedQueue<byte[]>();
	private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
	private volatile boolean mOpen = true;

	EnginePeer() throws IOException, InterruptedException {
		super("ttyO3");
		// Without a stale trigger file, nothing is sent before the driver presses.
		new File(DEV, "trigger").delete();
	}

	/** Starts playing the engine; called at the end of the subclass's constructor. */
	protected void begin() {
		// Started only after the subclass constructor sets its fields, since handle runs on this
		// thread.
		Thread thread = new Thread(this::play, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/** Queues what the engine sends on the next scan. */
	void onTrigger(byte[] read) {
		mReads.add(read);
	}

	/** Answers the whole commands at the start of buffer; returns how many bytes they took. */
	protected abstract int handle(byte[] buffer) throws IOException;

	private void play() {
		byte[] chunk = new byte[512];
		try {
			while (mOpen) {
				// Reading only what is available keeps the loop free to watch the trigger instead
				// of blocking.
				if (in.available() > 0) {
					mBuffer.write(chunk, 0, in.read(chunk));
					byte[] buffer = mBuffer.toByteArray();
					int used = handle(buffer);
					mBuffer.reset();
					// Bytes that handle did not take are kept, so a command split over reads is
					// finished by the next chunk.
					mBuffer.write(buffer, used, buffer.length - used);
					continue;
				}
				// the driver empties its input after pressing the trigger: send once it reads
				if (!mReads.isEmpty() && line("trigger") == 0 && driverReading()) {
					send(mReads.poll());
				}
				Thread.sleep(5);
			}
		} catch (IOException | InterruptedException e) {
			// the line went away
		}
	}

	@Override
	public void close() throws IOException {
		mOpen = false;
		super.close();
	}

	/**
	 * Returns on timeout without failing; callers assert afterwards.
	 */
	static void until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/**
	 * Uppercase, two digits per byte, with end exclusive. E.g. {0x07, 0xC6} gives "07C6".
	 */
	static String hex(byte[] bytes, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; ++i) {
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}
}
