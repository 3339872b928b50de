package com.quanotra.cell.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanotra.cell.security.McCrypto;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class McFileEfdTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        McFile.closeAllEfd();
    }

    @Test
    public void fileInsideOneDriveCopiesIntoAnother() throws Exception {
        byte[] data = "inside the drive".getBytes("UTF-8");
        String root = tmp.getRoot().getPath();
        McFile src = new McFile(root + "/src.efd");
        McFile.newEfd(src, "k1");
        src.getEfd().addFile("/x.txt", data);
        McFile dst = new McFile(root + "/dst.efd");
        McFile.newEfd(dst, "k2");

        McFile inSrc = new McFile(root + "/src.efd/x.txt");
        assertTrue(inSrc.isFile());
        inSrc.copyTo(dst);
        assertTrue(inSrc.delete());
        assertFalse(inSrc.isFile());

        McEncryptedFileDrive reopened = new McEncryptedFileDrive(dst.getPath(), "k2");
        assertTrue(reopened.load());
        assertArrayEquals(data, reopened.getFile("/x.txt").getData());
        assertFalse(new McEncryptedFileDrive(dst.getPath(), "k1").load());
        // the drive file holds no key that opens it
        String stored = new String(java.nio.file.Files.readAllBytes(dst.toPath()), "ISO-8859-1");
        assertFalse(stored.contains(new String(McCrypto.encryptMessageByHmacMd5("k2".getBytes()), "ISO-8859-1")));
    }

    @Test
    public void pathBesideTheDriveIsLoadedAndReadsInsideIt() throws Exception {
        // "/d/x.txt" is the file "/x.txt" of the drive "d.efd" beside "/d"
        String root = tmp.getRoot().getPath();
        McFile drive = new McFile(root + "/d.efd");
        McFile.newEfd(drive, "k1");
        drive.getEfd().addFile("/x.txt", "beside".getBytes("UTF-8"));
        McFile.closeAllEfd();
        assertTrue(new McFile(root + "/d").loadEfd("k1"));
        McFile inside = new McFile(root + "/d/x.txt");
        assertTrue(inside.isFile());
        assertEquals(6, inside.length());
        assertTrue(new McFile(root + "/d/docs").mkdirs());
        assertTrue(new McFile(root + "/d.efd/docs").isDirectory());
    }

    @Test
    public void deletedFolderKeepsItsFilesOutOfTheExtract() throws Exception {
        // files of a deleted folder are not extracted; the others are
        McEncryptedFileDrive efd = new McEncryptedFileDrive(tmp.getRoot().getPath() + "/del.efd", "k1");
        efd.addFolder("/docs");
        efd.addFile("/docs/b.bin", "in docs".getBytes("UTF-8"));
        efd.addFile("/a.txt", "at root".getBytes("UTF-8"));
        efd.delete("/docs");
        File out = tmp.newFolder("out");
        efd.extractFiles(out.getPath());
        assertFalse(new File(out, "docs/b.bin").exists());
        assertTrue(new File(out, "a.txt").isFile());
    }
}
