package com.quanotra.cell.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class McHttpDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps every downloaded size in order, but only the latest state and result, so a caller must
     * reset state before waiting on a restarted download.
     */
    static class Recorder implements MiDownloadListener {
        final List<Long> progress = new ArrayList<>();
        int state;
        int result;
        @Override public void onProgressUpdate(long contentSize, long downloadedSize) { progress.add(downloadedSize); }
        @Override public void onStateChanged(int state, int result) { this.state = state; this.result = result; }
    }

    /** Runs the main looper until each recorder has a final state. */
    static void await(Recorder... recorders) throws InterruptedException {
        // A timeout does not fail here; await just returns, and the assertions after it report
        // what did not finish.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Listener callbacks queued on the paused Robolectric main looper run only when it is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (Recorder r : recorders) done &= r.state == McDownloader.STATE_DOWNLOAD_FINISHED || r.state == McDownloader.STATE_DOWNLOAD_STOPPED;
            if (done) return;
            Thread.sleep(10);
        }
    }

    @Test
    public void freshAndPartialFilesDownloadWithRangeResume() throws Exception {
        byte[] content = new byte[150000];
        new Random(1).nextBytes(content);
        List<String> ranges = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Handles only the open-ended form "bytes=N-", turning "bytes=40000-" into 40000.
                from = Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            }
            // A ranged request gets 206 and only the rest of the body, e.g. 150000 - 40000 =
            // 110000 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content, from, content.length - from);
            } catch (java.io.IOException ignored) {
                // the downloader's length probe hangs up early
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin";
            // The "fresh" folder is never created here, so the download itself has to make the
            // parent directory.
            File fresh = new File(tmp.getRoot(), "fresh/data.bin");
            File partial = tmp.newFile("partial.bin");
            // The partial file already holds the first 40000 bytes, so d2 is expected to resume
            // with "bytes=40000-".
            Files.write(partial.toPath(), java.util.Arrays.copyOf(content, 40000));

            Recorder r1 = new Recorder(), r2 = new Recorder();
            McHttpDownloader d1 = new McHttpDownloader(RuntimeEnvironment.getApplication(), url, fresh.getPath());
            McHttpDownloader d2 = new McHttpDownloader(RuntimeEnvironment.getApplication(), url, partial.getPath());
            d1.setListener(r1);
            d2.setListener(r2);

            // without a network the download stops, and a connectivity broadcast starts it again
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the same network can be restored after the no-network run.
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            d1.start();
            await(r1);
            assertEquals(McDownloader.RESULT_NO_NETWORK, r1.result);
            shadowOf(cm).setActiveNetworkInfo(network);
            // Clears the STOPPED state from the first run; otherwise await(r1) would return at
            // once.
            r1.state = 0;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network.getType()));
            // d2 starts with the network up and runs alongside d1's restart.
            d2.start();
            await(r1, r2);

            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r1.result);
            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r2.result);
            assertArrayEquals(content, Files.readAllBytes(fresh.toPath()));
            assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
            // Exactly one Range header: d2's resume. d1 and every length probe ask from the start.
            assertEquals(List.of("bytes=40000-"), ranges);
            assertEquals(Long.valueOf(content.length), r1.progress.get(r1.progress.size() - 1));
            // The resumed download's first report already counts the 40000 bytes on disk.
            assertEquals(Long.valueOf(40000), r2.progress.get(0));
            // More than two updates shows progress arrives in steps, not only at the start and the
            // end.
            assertTrue(r1.progress.size() > 2);
        } finally {
            server.stop(0);
        }
    }
}
