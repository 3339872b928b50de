package com.quanotra.cell.device.bcr.dci;

/**
 * The read loop of a decoder. A driver starts it again for each scan, so it runs each time on a
 * new background thread; run() clears backgroundThread when it ends.
 */
public abstract class McReadThread implements Runnable {
	protected Thread backgroundThread;

	public synchronized void start() {
		// A new thread on every call. A thread from an earlier start is not stopped here.
		backgroundThread = new Thread(this, getClass().getSimpleName());
		backgroundThread.start();
	}

	public synchronized void stop() {
		if (backgroundThread != null) {
			// This only asks the loop to end. The loop must check interrupted() to actually stop.
			backgroundThread.interrupt();
		}
	}

	/**
	 * Tests and clears the interrupted state of the current thread, as Thread.interrupted().
	 */
	public static boolean interrupted() {
		return Thread.interrupted();
	}
}
