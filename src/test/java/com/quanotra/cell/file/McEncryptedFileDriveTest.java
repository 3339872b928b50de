package com.quanotra.cell.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanotra.cell.security.McCrypto;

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
public class McEncryptedFileDriveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> sorted(List<String> names) {
        List<String> list = new ArrayList<>(names);
        Collections.sort(list);
        return list;
    }

    @Test
    public void driveWithKeyHoldsFilesAndFolderAcrossReopenAndRefusesWrongKey() throws Exception {
        byte[] a = "first file".getBytes("UTF-8");
        byte[] b = new byte[200000];   // over the 64 KiB pieces the drive encrypts in
        new Random(4).nextBytes(b);
        String path = new File(tmp.getRoot(), "box.efd").getPath();

        McEncryptedFileDrive efd = new McEncryptedFileDrive(path, "key-1");
        efd.addFile("/a.txt", a);
        efd.addFolder("/docs");
        efd.addFile("/docs/b.bin", b);

        McEncryptedFileDrive again = new McEncryptedFileDrive(path, "key-1");
        assertTrue(again.load());
        assertEquals(Arrays.asList("a.txt", "docs"), sorted(again.getFiles()));
        assertTrue(again.isDirectory("/docs"));
        assertArrayEquals(a, again.getFile("/a.txt").getData());
        assertArrayEquals(b, again.getFile("/docs/b.bin").getData());
        assertFalse(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").contains("first file"));

        assertFalse(new McEncryptedFileDrive(path, "key-2").load());
        // the file holds a check value of the key, not the key: a drive that held the key still
        // opens, and keeps the check value once saved again
        byte[] key = McCrypto.encryptMessageByHmacMd5("key-1".getBytes());
        String stored = new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
        String keyText = new String(key, "ISO-8859-1");
        assertFalse(stored.contains(keyText));
        Files.write(new File(path).toPath(), stored.replace(new String(McCrypto.encryptMessageByHmacMd5(key), "ISO-8859-1"), keyText).getBytes("ISO-8859-1"));
        McEncryptedFileDrive written = new McEncryptedFileDrive(path, "key-1");
        assertTrue(written.load());
        written.save();
        assertFalse(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").contains(keyText));

        again.rename("/a.txt", "c.txt");
        again.delete("/docs/b.bin");
        McEncryptedFileDrive third = new McEncryptedFileDrive(path, "key-1");
        assertTrue(third.load());
        assertArrayEquals(a, third.getFile("/c.txt").getData());
        assertNull(third.getFile("/docs/b.bin"));
        File out = tmp.newFolder("out");
        third.extractFiles(out.getPath());
        assertArrayEquals(a, Files.readAllBytes(new File(out, "c.txt").toPath()));
    }

    @Test
    public void deletedFolderKeepsItsFilesOutOfTheExtract() throws Exception {
        // files of a deleted folder are not extracted; the others are
        McEncryptedFileDrive efd = new McEncryptedFileDrive(new File(tmp.getRoot(), "del.efd").getPath(), "key-1");
        efd.addFolder("/docs");
        efd.addFile("/docs/b.bin", "in docs".getBytes("UTF-8"));
        efd.addFile("/a.txt", "at root".getBytes("UTF-8"));
        efd.delete("/docs");
        File out = tmp.newFolder("out");
        efd.extractFiles(out.getPath());
        assertFalse(new File(out, "docs/b.bin").exists());
        assertTrue(new File(out, "a.txt").isFile());
    }

    @Test
    public void efdFileWritesListsAndReadsEntries() throws Exception {
        String path = new File(tmp.getRoot(), "notes").getPath();
        McEfdFile root = new McEfdFile(path);
        assertTrue(root.setPassword("pw"));
        try (java.io.OutputStream os = root.newFile("a.txt").getOutputStream()) {
            os.write("note a".getBytes("UTF-8"));
        }
        assertTrue(root.newFile("docs").mkdir());
        assertTrue(new File(path + ".efd").isFile());

        McEfdFile again = new McEfdFile(path + ".efd");
        assertFalse(again.setPassword("other"));
        assertTrue(again.setPassword("pw"));
        List<String> names = new ArrayList<>();
        MiFile a = null;
        for (MiFile f : again.getFiles()) {
            names.add(f.getName());
            if (f.getName().equals("a.txt")) a = f;
        }
        assertEquals(Arrays.asList("a.txt", "docs"), sorted(names));
        assertArrayEquals("note a".getBytes("UTF-8"), a.getBytes());
        assertTrue(again.save());
        // a drive in a folder that is not there can't be written, and says so
        assertFalse(new McEfdFile(new File(tmp.getRoot(), "gone/notes").getPath()).save());
    }
}
