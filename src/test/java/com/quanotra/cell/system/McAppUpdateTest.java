package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;

import org.robolectric.RuntimeEnvironment;

import com.quanotra.cell.io.McReservedPartition;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McAppUpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@After
	public void stop() {
		// The server is created in serve(), so each test has to call it.
		server.stop(0);
	}

	/** An update server on 127.0.0.1 that serves the given files. */
	private String serve(final String[] names, final byte[][] contents) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (int i = 0; i < names.length; i++) {
			final byte[] body = contents[i];
			server.createContext("/apps/" + names[i], exchange -> {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/app.info";
	}

	private static JSONObject entry(String file, byte[] content, String packageName, int versionCode, String saveTo) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(content);
		// The checksum is the CRC-32 of the exact bytes served for that file.
		return new JSONObject()
				.put("fileInfo", new JSONObject().put("fileName", file).put("fileUrl", "").put("checksum", crc.getValue()))
				.put("appInfo", new JSONObject().put("packageName", packageName).put("versionCode", versionCode))
				.put("option", new JSONObject().put("saveTo", saveTo));
	}

	private static PackageInfo installed(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	@Test
	public void checkFetchesTheOneNewerApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The reserved directory is taken from this system property, and update.log is written
		// under it.
		SystemProperties.set(McReservedPartition.PROP_DIRECTORY, folder.newFolder("Reserved").getPath());
		// scan is installed at 5 and offered at 4, so it is older and skipped. shop goes from 1 to
		// 2 and is fetched.
		shadowOf(app.getPackageManager()).installPackage(installed("com.example.scan", 5));
		shadowOf(app.getPackageManager()).installPackage(installed("com.example.shop", 1));
		File saveTo = folder.newFolder("apks");
		byte[] scan = "scan apk".getBytes();
		byte[] shop = "shop apk".getBytes();
		JSONArray info = new JSONArray()
				.put(entry("scan.apk", scan, "com.example.scan", 4, saveTo.getPath()))
				.put(entry("shop.apk", shop, "com.example.shop", 2, saveTo.getPath()));
		String host = serve(new String[] { "app.info", "scan.apk", "shop.apk" }, new byte[][] { info.toString().getBytes(), scan, shop });

		McAppUpdate update = new McAppUpdate(app);
		update.set("host_url", host);
		assertEquals(host, update.get("host_url"));
		// The checks follow set() directly, so the whole update check completes before set
		// returns.
		update.set("check_update", "");

		assertFalse(new File(saveTo, "scan.apk").exists());
		assertTrue(new File(saveTo, "shop.apk").exists());
		String log = new String(Files.readAllBytes(new File(McReservedPartition.getDirectory(), "apps/update.log").toPath()));
		// Log lines read "[Updated] package(old->new)".
		assertTrue(log.contains("[Updated] com.example.shop(1->2)"));
	}
}
