package com.quanotra.cell.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class McFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void describesCopiesMovesAndHashesLocalFiles() throws Exception {
        byte[] data = "local file".getBytes("UTF-8");
        File dir = tmp.newFolder("dir");
        Files.write(new File(dir, "a.txt").toPath(), data);
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/b.txt").toPath(), data);
        McFile a = new McFile(new File(dir, "a.txt"));

        JSONObject json = a.toJsonObject();
        assertEquals("a.txt", json.getString("name"));
        assertEquals(data.length, json.getLong("length"));
        assertTrue(json.getBoolean("is_file"));
        assertEquals(2 * data.length, new McFile(dir).length());

        CRC32 crc = new CRC32();
        crc.update(data);
        assertTrue(a.matchCrc(crc.getValue()));
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), McFile.getMd5Checksum(a.getPath()));

        // a folder copies with its children into an existing folder
        File target = tmp.newFolder("target");
        assertTrue(new McFile(dir).copyTo(new McFile(target)));
        assertArrayEquals(data, Files.readAllBytes(new File(target, "dir/sub/b.txt").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(target, "dir/a.txt").toPath()));

        // a new name in the same folder copies the file and keeps the original
        assertTrue(a.copyTo(new McFile(new File(dir, "copy.txt"))));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "a.txt").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "copy.txt").toPath()));
    }

    @Test
    public void apkFileReadsPackageInfo() throws Exception {
        // the build's own resource package (aapt) is an APK with this project's manifest
        File apk = new File("target/resources.ap_");
        assertTrue(apk.isFile());
        McApkFile file = new McApkFile(org.robolectric.RuntimeEnvironment.getApplication(), apk.getAbsolutePath());
        assertEquals("com.quanotra.cell", file.getPackageName());
    }
}
