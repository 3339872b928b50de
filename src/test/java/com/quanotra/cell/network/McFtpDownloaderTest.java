package com.quanotra.cell.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class McFtpDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void freshAndPartialFilesDownloadWithRestResume() throws Exception {
        // 120000 bytes makes the transfer span several progress reports.
        byte[] content = new byte[120000];
        new Random(2).nextBytes(content);
        File home = tmp.newFolder("home");
        Files.write(new File(home, "data.bin").toPath(), content);
        try (FtpTestServer ftp = new FtpTestServer(home)) {
            File fresh = new File(tmp.getRoot(), "fresh.bin");
            File partial = tmp.newFile("partial.bin");
            // The partial file holds the first 50000 bytes, so its download must resume at that
            // offset.
            Files.write(partial.toPath(), Arrays.copyOf(content, 50000));

            McHttpDownloaderTest.Recorder r1 = new McHttpDownloaderTest.Recorder(), r2 = new McHttpDownloaderTest.Recorder();
            McFtpDownloader d1 = new McFtpDownloader(RuntimeEnvironment.getApplication(), ftp.url("/data.bin"), fresh.getPath());
            McFtpDownloader d2 = new McFtpDownloader(RuntimeEnvironment.getApplication(), ftp.url("/data.bin"), partial.getPath());
            d1.setListener(r1);
            d2.setListener(r2);
            // Both downloads run at once against the same server.
            d1.start();
            d2.start();
            McHttpDownloaderTest.await(r1, r2);

            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r1.result);
            assertEquals(McDownloader.RESULT_DOWNLOAD_FINISHED, r2.result);
            assertArrayEquals(content, Files.readAllBytes(fresh.toPath()));
            assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
            // The first progress report is the starting offset: 0 for the fresh file, 50000 for
            // the resumed one.
            assertEquals(Long.valueOf(0), r1.progress.get(0));
            assertEquals(Long.valueOf(50000), r2.progress.get(0));
            // The last report equals the full length once the resumed file is complete.
            assertEquals(Long.valueOf(content.length), r2.progress.get(r2.progress.size() - 1));
        }
    }

    @Test
    public void missingRemoteFileStops() throws Exception {
        try (FtpTestServer ftp = new FtpTestServer(tmp.newFolder("empty"))) {
            McHttpDownloaderTest.Recorder r = new McHttpDownloaderTest.Recorder();
            McFtpDownloader d = new McFtpDownloader(RuntimeEnvironment.getApplication(), ftp.url("/none.bin"), new File(tmp.getRoot(), "none.bin").getPath());
            d.setListener(r);
            d.start();
            McHttpDownloaderTest.await(r);
            // A missing remote file ends in the stopped state with the not-found result, not a
            // finished one.
            assertEquals(McDownloader.STATE_DOWNLOAD_STOPPED, r.state);
            assertEquals(McDownloader.RESULT_FILE_NOT_FOUND, r.result);
        }
    }
}
