package com.quanotra.cell.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class McHttpDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static class Recorder implements MiDownloadListener {
        final List<Long> progress = new ArrayList<>();
        int state;
        int result;
        @Override public void onProgressUpdate(long contentSize, long downloadedSize) { progress.add(downloadedSize); }
        final List<Integer> results = new ArrayList<>();
        @Override public void onStateChanged(int state, int result) { this.state = state; this.result = result; results.add(result); }
    }

    /** Runs the main looper until each recorder has a final state. */
    static void await(Recorder... recorders) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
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
                from = Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            }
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
            File fresh = new File(tmp.getRoot(), "fresh/data.bin");
            File partial = tmp.newFile("partial.bin");
            Files.write(partial.toPath(), java.util.Arrays.copyOf(content, 40000));

            Recorder r1 = new Recorder(), r2 = new Recorder();
            McHttpDownloader d1 = new McHttpDownloader(RuntimeEnvironment.getApplication(), url, fresh.getPath());
            McHttpDownloader d2 = new McHttpDownloader(RuntimeEnvironment.getApplication(), url, partial.getPath());
            d1.setListener(r1);
            d2.setListener(r2);

            // without a network the download stops, and a connectivity broadcast starts it again
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            d1.start();
            await(r1);
            assertEquals(McDownloader.RESULT_NO_NETWORK, r1.result);
            shadowOf(cm).setActiveNetworkInfo(network);
            r1.state = 0;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network.getType()));
            d2.start();
            await(r1, r2);

            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r1.result);
            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r2.result);
            assertArrayEquals(content, Files.readAllBytes(fresh.toPath()));
            assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
            assertEquals(List.of("bytes=40000-"), ranges);
            assertEquals(Long.valueOf(content.length), r1.progress.get(r1.progress.size() - 1));
            assertEquals(Long.valueOf(40000), r2.progress.get(0));
            assertTrue(r1.progress.size() > 2);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Answers each request with a chunked body: while held, its first ten bytes and then, once let
     * go, a cut connection; after that the whole ten bytes.
     */
    static class CutServer implements AutoCloseable {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final AtomicInteger requests = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);

        CutServer() throws IOException {
            daemon(() -> {
                try {
                    while (true) {
                        Socket client = socket.accept();
                        requests.incrementAndGet();
                        daemon(() -> answer(client));
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
        }

        static void daemon(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/data.bin";
        }

        void answer(Socket client) {
            try (Socket c = client) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // the request's headers
                }
                boolean cut = release.getCount() > 0;
                OutputStream out = c.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\na\r\n0123456789\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                if (cut) {
                    release.await();
                } else {
                    out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                }
            } catch (IOException | InterruptedException e) {
                // the client hung up
            }
        }

        @Override
        public void close() throws IOException {
            release.countDown();
            socket.close();
        }
    }

    /** Runs the main looper, its timers included, for a while or until done. */
    static void idle(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void aCancelledTransferIsNotRetried() throws Exception {
        try (CutServer server = new CutServer()) {
            File file = new File(tmp.getRoot(), "cancel.bin");
            McHttpDownloader downloader = new McHttpDownloader(RuntimeEnvironment.getApplication(), server.url(), file.getPath());
            downloader.setRetryTimeout(100);
            downloader.start();
            idle(20000, () -> file.length() == 10);
            downloader.cancel();
            server.release.countDown(); // the held transfer is cut: its read fails
            idle(1500, () -> false);
            assertEquals(2, server.requests.get()); // the length probe and the transfer, no retry
        }
    }

    @Test
    public void aNetworkDropStartsNoSecondTransferBesideTheBlockedOne() throws Exception {
        try (CutServer server = new CutServer()) {
            Context app = RuntimeEnvironment.getApplication();
            File file = new File(tmp.getRoot(), "drop.bin");
            Recorder recorder = new Recorder();
            McHttpDownloader downloader = new McHttpDownloader(app, server.url(), file.getPath());
            downloader.setRetryTimeout(100);
            downloader.setListener(recorder);
            downloader.start();
            idle(20000, () -> file.length() == 10);

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network.getType());
            shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(cm).setNetworkInfo(network.getType(), network);
            app.sendBroadcast(change);
            idle(1000, () -> false);
            assertEquals(2, server.requests.get()); // the blocked transfer is still the only one

            server.release.countDown(); // its read fails; the retry downloads the file whole
            idle(20000, () -> recorder.state == McDownloader.STATE_DOWNLOAD_FINISHED);
            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, recorder.result);
            // no transfer queued behind the blocked one lost its connection to that one's ending
            assertFalse(recorder.results.toString(), recorder.results.contains(McDownloader.RESULT_URL_ERROR));
            assertArrayEquals("0123456789".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void aWholeBodyReplacesThePartialFileAndAMissingFileStops() throws Exception {
        byte[] content = "the whole body".getBytes(StandardCharsets.ISO_8859_1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/whole.bin", exchange -> {
            // this server ignores Range
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content);
            } catch (IOException ignored) {
                // the downloader's length probe hangs up early
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File partial = tmp.newFile("whole.bin");
            Files.write(partial.toPath(), java.util.Arrays.copyOf(content, 5));
            Recorder r1 = new Recorder(), r2 = new Recorder();
            McHttpDownloader d1 = new McHttpDownloader(RuntimeEnvironment.getApplication(), base + "/whole.bin", partial.getPath());
            McHttpDownloader d2 = new McHttpDownloader(RuntimeEnvironment.getApplication(), base + "/none.bin", new File(tmp.getRoot(), "none.bin").getPath());
            d1.setListener(r1);
            d2.setListener(r2);
            d1.start();
            d2.start();
            await(r1, r2);

            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r1.result);
            assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
            assertEquals(McDownloader.STATE_DOWNLOAD_STOPPED, r2.state);
            assertEquals(McDownloader.RESULT_FILE_NOT_FOUND, r2.result);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aCancelledDownloadIsNotStartedAgainByTheNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Recorder r1 = new Recorder(), r2 = new Recorder();
        McHttpDownloader http = new McHttpDownloader(app, "http://127.0.0.1:9/data.bin", new File(tmp.getRoot(), "http.bin").getPath());
        McFtpDownloader ftp = new McFtpDownloader(app, "ftp://127.0.0.1:9/data.bin", new File(tmp.getRoot(), "ftp.bin").getPath());
        http.setListener(r1);
        ftp.setListener(r2);
        shadowOf(cm).setActiveNetworkInfo(null);
        http.start();
        ftp.start();
        await(r1, r2);
        http.cancel();
        ftp.cancel();

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network.getType()));
        shadowOf(Looper.getMainLooper()).idle();
        // each stopped without a network once and was not started again
        assertEquals(List.of(McDownloader.RESULT_NO_ERROR, McDownloader.RESULT_NO_NETWORK), r1.results);
        assertEquals(List.of(McDownloader.RESULT_NO_ERROR, McDownloader.RESULT_NO_NETWORK), r2.results);
    }
}
