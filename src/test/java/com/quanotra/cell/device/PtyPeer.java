package com.quanotra.cell.device;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The engine's end of a serial port. socat joins a pseudo-terminal linked as $CELL_DEV/<port>, which
 * libserialio opens in place of /dev/<port>, to one linked as $CELL_DEV/<port>.peer, read and written
 * here. The lines the code drives (trigger, wakeup, rts...) are files of their level in $CELL_DEV.
 */
public class PtyPeer implements Closeable {
    public static final File DEV = new File(System.getenv("CELL_DEV"));

    private final Process socat;
    protected final InputStream in;
    protected final OutputStream out;

    public PtyPeer(String port) throws IOException, InterruptedException {
        DEV.mkdirs();
        File link = new File(DEV, port), peer = new File(DEV, port + ".peer");
        link.delete();
        peer.delete();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + peer)
                .redirectErrorStream(true).start();
        for (int i = 0; i < 250 && !(link.exists() && peer.exists()); i++) {
            Thread.sleep(20);
        }
        in = new FileInputStream(peer);
        out = new FileOutputStream(peer);
    }

    /** The level the code last set on a line, or -1 when it never set it. */
    public static int line(String name) {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(new File(DEV, name).toPath())).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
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
