package com.quanotra.cell.device.bcr;

import com.quanotra.cell.device.PtyPeer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Plays a HoneyWell N5600 on /dev/ttyO3 as DciN5600 drives it: each menu command (SYN M CR ... '!' or
 * '.') is answered with its text and ACK, the version query with the engine's information, and each
 * scan (the trigger line pressed, active low, and a new read thread of the host polling the port)
 * with the next barcode, sent as its code ID and data.
 */
public class N5600Peer extends PtyPeer {
    private static final byte ACK = 0x06;
    static final String INFO = "Product Name: N5600\r\nBoot Revision: BB000001\r\n"
            + "Software Part Number: BI000492EAA\r\nSoftware Revision: 1.0\r\n"
            + "Serial Number: 20D0001\r\nSupported IF: RS232\r\n"
            + "Engine Firmware Type: 6   Revision: 5   Serial Number: 15E0001   Checksum: 0x1\r\n";

    private final Queue<String> mBarcodes = new ArrayDeque<>();
    private volatile boolean mOpen = true;
    public volatile int sent;
    /** each menu command taken, e.g. "MSICHK3" */
    public final java.util.List<String> menus = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** @param barcodes each one the code ID character and the data, e.g. "j" + Code 128 data */
    public N5600Peer(String... barcodes) throws IOException, InterruptedException {
        super("ttyO3");
        new java.io.File(DEV, "trigger").delete();
        mBarcodes.addAll(Arrays.asList(barcodes));
        start(this::answer);
        start(this::trigger);
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "N5600Peer");
        t.setDaemon(true);
        t.start();
    }

    private void answer() {
        try {
            byte[] b = new byte[4096];
            while (mOpen) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                // a command comes in one write: take what arrives until the line is idle
                do {
                    int n = in.read(b);
                    if (n < 0) return;
                    frame.write(b, 0, n);
                    Thread.sleep(2);
                } while (in.available() > 0);
                String s = frame.toString("ISO-8859-1");
                int start = s.indexOf("\u0016M\r");
                if (start < 0 || s.length() < start + 4) continue;
                String menu = s.substring(start + 3, s.length() - 1);
                String end = s.substring(s.length() - 1);
                menus.add(menu);
                send(((menu.startsWith("REVINF") ? INFO : menu) + (char) ACK + end).getBytes("ISO-8859-1"));
            }
        } catch (IOException | InterruptedException e) {
            // the line was closed
        }
    }

    private void trigger() {
        try {
            while (mOpen) {
                // the host empties its input after pressing: send once its new read thread reads
                if (!mBarcodes.isEmpty() && line("trigger") == 0 && driverReading()) {
                    String barcode;
                    synchronized (mBarcodes) {
                        barcode = mBarcodes.poll();
                    }
                    if (barcode != null) {
                        send(barcode.getBytes("ISO-8859-1"));
                        sent++;
                    }
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            // the line was closed
        }
    }

    @Override
    public void close() throws IOException {
        mOpen = false;
        super.close();
    }
}
