package com.quanotra.cell.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class McZipFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void passwordZipOfTwoFilesListsExtractsAndRefusesWrongPassword() throws Exception {
        byte[] one = new byte[70000];
        new Random(3).nextBytes(one);
        byte[] two = "second file\n".getBytes("UTF-8");
        File src = tmp.newFolder("src");
        Files.write(new File(src, "one.bin").toPath(), one);
        Files.write(new File(src, "two.txt").toPath(), two);
        String zip = new File(tmp.getRoot(), "a.zip").getPath();

        McZipFile archive = new McZipFile(zip);
        assertTrue(archive.setPassword("secret"));
        archive.push(Arrays.<MiFile>asList(new McFile(new File(src, "one.bin")), new McFile(new File(src, "two.txt"))));
        File folder = tmp.newFolder("src", "sub");
        Files.write(new File(folder, "three.txt").toPath(), two);
        archive.setZipRootPath(src.getPath());
        archive.push(new McFile(folder));

        McZipFile reopened = new McZipFile(zip);
        assertTrue(reopened.exists());
        assertTrue(reopened.isEncrypted());
        List<String> names = new ArrayList<>();
        for (MiFile f : reopened.getFiles()) names.add(f.getName());
        Collections.sort(names);
        assertEquals(Arrays.asList("one.bin", "sub", "two.txt"), names);

        McZipFile entry = new McZipFile(zip + "/one.bin");
        assertTrue(entry.exists());
        assertFalse(entry.setPassword("wrong"));
        McZipFile second = new McZipFile(new File(zip), "two.txt");
        assertTrue(second.setPassword("secret"));
        assertArrayEquals(two, second.getBytes());

        assertTrue(reopened.setPassword("secret"));
        File out = tmp.newFolder("out");
        reopened.extract(new McFile(out));
        assertArrayEquals(one, Files.readAllBytes(new File(out, "one.bin").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(out, "two.txt").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(out, "sub/three.txt").toPath()));
    }

    @Test
    public void zipFolderKeepsTheFolderAsTopEntry() throws Exception {
        File logs = tmp.newFolder("logs");
        Files.write(new File(logs, "a.log").toPath(), "log a".getBytes("UTF-8"));
        String zip = new File(tmp.getRoot(), "logs.zip").getPath();
        assertTrue(com.quanotra.cell.io.McZip.zipFolder(logs.getPath(), zip));
        assertArrayEquals("log a".getBytes("UTF-8"), new McZipFile(zip + "/logs/a.log").getBytes());
        // a filter on a subfolder lists its matching children, once each
        List<String> names = new ArrayList<>();
        for (MiFile f : new McZipFile(zip + "/logs").getFiles(".log")) names.add(f.getName());
        assertEquals(Arrays.asList("a.log"), names);
    }

    @Test
    public void entryWrittenIntoANewArchiveIsReadBack() throws Exception {
        // writing an entry creates the archive, and the entry reads back
        String zip = new File(tmp.getRoot(), "new.zip").getPath();
        try (java.io.OutputStream os = new McZipFile(zip + "/c.txt").getOutputStream()) {
            os.write("written".getBytes("UTF-8"));
        }
        assertArrayEquals("written".getBytes("UTF-8"), new McZipFile(zip + "/c.txt").getBytes());
    }
}
