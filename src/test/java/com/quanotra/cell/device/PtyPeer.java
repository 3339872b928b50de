package com.quanotra.cell.device;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * The engine's end of a serial port. socat joins a pseudo-terminal linked as $CELL_DEV/<port>, which
 * libserialio opens in place of /dev/<port>, to one linked as $CELL_DEV/<port>.peer, read and written
 * here. The lines the code drives (trigger, wakeup, rts...) are files of their level in $CELL_DEV.
 */
public class PtyPeer implements Closeable {
    /**
     * CELL_DEV must be set: with it unset, loading this class fails before any peer is made.
     */
    public static final File DEV = new File(System.getenv("CELL_DEV"));

    private final Process socat;
    protected final InputStream in;
    protected final OutputStream out;
    /** The newest read thread served: the driver's read threads start after this peer. */
    private long mReader = new Thread().getId();

    public PtyPeer(String port) throws IOException, InterruptedException {
        DEV.mkdirs();
        File link = new File(DEV, port), peer = new File(DEV, port + ".peer");
        // Stale links from an earlier run are removed, so the wait below only ends on the links
        // this socat makes.
        link.delete();
        peer.delete();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + peer)
                .redirectErrorStream(true).start();
        // Waits up to 20 s for both links. If they never appear, opening the peer below throws.
        long end = System.currentTimeMillis() + 20000;
        while (!(link.exists() && peer.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        in = new FileInputStream(peer);
        out = new FileOutputStream(peer);
    }

    /** The level the code last set on a line, or -1 when it never set it. */
    public static int line(String name) {
        try {
            // The trim drops a trailing newline. A missing file or a non-number reads as -1, the
            // same as never set.
            return Integer.parseInt(new String(Files.readAllBytes(new File(DEV, name).toPath())).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Whether a driver's read thread newer than the last one served polls the port (in McSerialIO's
     * readPacket, or its sleep between polls): it has emptied the port's input by then, so what the
     * engine sends now is read.
     */
    protected boolean driverReading() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Threads no newer than the last one served are skipped, so each read thread lets at
            // most one send through.
            if (thread.getKey().getId() <= mReader) {
                continue;
            }
            // Both marks are needed: a McSerialIO frame on a thread that is not a ReadThread does
            // not count as the driver reading.
            boolean reading = false, readThread = false;
            for (StackTraceElement frame : thread.getValue()) {
                reading |= frame.getClassName().endsWith(".McSerialIO")
                        && (frame.getMethodName().equals("readPacket") || frame.getMethodName().equals("sleep"));
                readThread |= frame.getClassName().endsWith("ReadThread");
            }
            if (reading && readThread) {
                mReader = thread.getKey().getId();
                return true;
            }
        }
        return false;
    }

    protected void send(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socat.destroy();
        out.close();
        in.close();
    }
}
