package com.quanotra.cell.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanotra.cell.network.FtpTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class McFtpFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsReadsAndWritesOnLocalServer() throws Exception {
        File home = tmp.newFolder("home");
        File dir = new File(home, "dir");
        assertTrue(dir.mkdir());
        Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
        Files.write(new File(dir, "b.txt").toPath(), "beta".getBytes("UTF-8"));
        try (FtpTestServer ftp = new FtpTestServer(home)) {
            // The URL carries the test user and password, so open() logs in without further setup.
            McFtpFile folder = new McFtpFile(ftp.url("/dir"));
            // open() comes before any query; the finally closes the connection even when an
            // assertion fails.
            assertTrue(folder.open());
            try {
                assertTrue(folder.isDirectory());
                List<String> names = new ArrayList<>();
                MiFile a = null;
                for (MiFile f : folder.getFiles()) {
                    names.add(f.getName());
                    if (f.getName().equals("a.txt")) a = f;
                }
                Collections.sort(names);
                assertEquals(Arrays.asList("a.txt", "b.txt"), names);
                // "alpha" is 5 bytes; the size comes from the server, not from a read.
                assertEquals(5, a.length());
                assertArrayEquals("alpha".getBytes("UTF-8"), a.getBytes());
                // the connection serves further commands after a read
                assertEquals(2, folder.getFiles().size());
            } finally {
                folder.close();
            }

            McFtpFile written = new McFtpFile(ftp.url("/dir/c.txt"));
            assertTrue(written.open());
            // The try closes the stream before written.close() runs, and c.txt is checked only
            // after both.
            try (OutputStream os = written.getOutputStream()) {
                os.write("gamma".getBytes("UTF-8"));
            } finally {
                written.close();
            }
            assertArrayEquals("gamma".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "c.txt").toPath()));

            // folders whose parents are missing, up to the root
            for (String path : new String[] {"/upload", "/a/b"}) {
                McFtpFile made = new McFtpFile(ftp.url(path));
                assertTrue(made.open());
                try {
                    assertTrue(path, made.mkdir());
                } finally {
                    made.close();
                }
                // A leading slash still resolves under home here, as a child of it.
                assertTrue(path, new File(home, path).isDirectory());
            }
        }
    }
}
