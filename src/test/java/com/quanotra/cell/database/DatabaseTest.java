package com.quanotra.cell.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void csvRowsChangeAddCommitAndReadBack() throws Exception {
		File file = tmp.newFile("fruit.csv");
		Files.write(file.toPath(), "id,name,note\n1,apple,\"red, sweet\"\n2,pear,green\n3,fig,\"say \"\"hi\"\"\"".getBytes());
		CSV csv = new CSV(file.getPath());
		csv.open();
		assertEquals("red, sweet", csv.getCurRow().getString("note"));
		assertTrue(csv.moveToNext());
		csv.getCurRow().set(1, "quince");
		csv.addRow("4,plum,ripe");
		csv.commit();

		CSV back = new CSV(file.getPath());
		back.open();
		assertTrue(back.moveToLast());
		assertEquals("plum", back.getCurRow().getString("name"));
		assertEquals(4, back.getCurRow().getInt("id"));
		assertTrue(back.moveToPrevious());
		assertEquals("say \"hi\"", back.getCurRow().getString("note"));
		assertTrue(back.moveToPrevious());
		assertEquals("quince", back.getCurRow().getString(1));
		assertEquals("id,name,note", new String(Files.readAllBytes(file.toPath())).split("\n")[0]);
	}

	@Test
	public void csvStartedEmptyKeepsItsRows() {
		// an empty file with a header: no row to move to, and added rows are saved and read back
		File file = new File(tmp.getRoot(), "new.csv");
		CSV csv = new CSV(file.getPath());
		csv.open();
		assertFalse(csv.moveToNext());
		csv.addRow("1,apple");
		csv.commit();
		CSV back = new CSV(file.getPath());
		back.open();
		assertEquals("apple", back.getCurRow().getString(1));
	}

	@Test
	public void sqliteTableFilledAndQueried() {
		SQLite db = new SQLite(context, "shop.db");
		assertTrue(db.open());
		db.execSQL("CREATE TABLE item (name TEXT, tags TEXT, stock INTEGER)");
		db.execSQL("INSERT INTO item VALUES ('pen', 'blue,office', 0)");
		db.execSQL("INSERT INTO item VALUES ('cup', 'kitchen', 12)");
		db.rawQuery("SELECT * FROM item ORDER BY name");
		assertEquals(2, db.getCount());
		assertTrue(db.moveToFirst());
		assertEquals("cup", db.getString("name"));
		assertTrue(db.getBoolean("stock"));
		assertTrue(db.moveToNext());
		assertArrayEquals(new String[] {"blue", "office"}, db.getStringArray("tags"));
		assertFalse(db.getBoolean("stock"));
		db.close();
	}

	private static class TestSettings extends McSettings {
		TestSettings(Context context, String name) {
			super(context, name);
		}

		@Override
		protected void broadcatSettingChanged() {
		}
	}

	@Test
	public void settingsSavedAsXmlLoadBackEqual() throws Exception {
		TestSettings settings = new TestSettings(context, "scanner");
		settings.set("bcr", "", "prefix", "<A&B>");
		settings.set("bcr", "", "enable", true);
		settings.set("bcr", "beep", "volume", 7);
		File xml = new File(tmp.getRoot(), "scanner.xml");
		settings.saveToXml(xml.getPath());

		TestSettings loaded = new TestSettings(context, "copy");
		loaded.loadFromXml(xml.getPath());
		assertEquals(settings.jsonRoot.toString(), loaded.jsonRoot.toString());
		// loading saves, so the copy opens with the loaded settings
		TestSettings reopened = new TestSettings(context, "copy");
		assertEquals("<A&B>", reopened.getString("bcr", "", "prefix"));
		assertTrue(reopened.getBoolean("bcr", "", "enable"));
		assertEquals(7, reopened.getInteger("bcr", "beep", "volume"));
	}

	@Test
	public void settingsReadByAnyCaseAndSavedAsProfile() {
		TestSettings settings = new TestSettings(context, "reader");
		// names are read back in the case they were set in
		settings.set("BCR", "Beep", "Volume", 7);
		assertEquals(7, settings.getInteger("BCR", "Beep", "Volume"));
		// a profile saved under a new name is the one the next instance opens
		settings.saveAs("night");
		assertEquals("night", new TestSettings(context, "reader").jsonRoot.optString("curProfile"));
	}

	@Test
	public void androidSettingsKeepBooleans() {
		Settings settings = new Settings(context);
		settings.put("scan_enabled", Boolean.TRUE);
		settings.put("scan_sound", Boolean.FALSE);
		assertTrue(settings.getBoolean("scan_enabled"));
		assertFalse(settings.getBoolean("scan_sound"));
	}

	@Test
	public void jsonFileChangedAndCommitted() throws Exception {
		File file = tmp.newFile("conf.json");
		Files.write(file.toPath(), "{\"name\":\"cell\",\"port\":21}".getBytes());
		JSON json = new JSON(file.getPath());
		json.open();
		json.put("port", 2121);
		json.Commit();
		JSON back = new JSON(file.getPath());
		back.open();
		assertEquals(2121, back.get("port"));
		assertEquals("cell", back.get("name"));
		// a file that does not exist yet is created on commit
		JSON fresh = new JSON(new File(tmp.getRoot(), "new.json").getPath());
		fresh.open();
		fresh.put("port", 8080);
		fresh.Commit();
		JSON reread = new JSON(new File(tmp.getRoot(), "new.json").getPath());
		reread.open();
		assertEquals(8080, reread.get("port"));
	}

	@Test
	public void jsonIntentsAreBroadcast() {
		Intent intents = new Intent(context);
		intents.put("{\"MUST\":{\"intent\":[{\"action\":\"cell.TEST\",\"item\":["
				+ "{\"name\":\"n\",\"type\":\"int\",\"value\":5},{\"name\":\"v\",\"type\":\"int[]\",\"value\":\"1,2,3\"}],"
				+ "\"bundle\":{\"item\":[{\"name\":\"s\",\"type\":\"string[]\",\"value\":\"a,\\\"b,c\\\"\"}]}}]}}");
		intents.sendBroadcast();
		List<android.content.Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		android.content.Intent got = sent.get(sent.size() - 1);
		assertEquals("cell.TEST", got.getAction());
		assertEquals(5, got.getIntExtra("n", 0));
		assertArrayEquals(new int[] {1, 2, 3}, got.getIntArrayExtra("v"));
		assertArrayEquals(new String[] {"a", "b,c"}, got.getStringArrayExtra("s"));
	}

	@Test
	public void rawDeflateRoundTrips() {
		byte[] data = new byte[200000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251 < 200 ? 0 : i);
		byte[] packed = McCompress.compress(data);
		assertTrue(packed.length < data.length / 10);
		assertArrayEquals(data, McDecompress.decompress(packed));
		// bytes after the stream's end are left over
		byte[] trailed = java.util.Arrays.copyOf(packed, packed.length + 4);
		assertArrayEquals(data, McDecompress.decompress(trailed));
		// data with a zlib header, read as raw deflate, gives nothing instead of a part
		assertNull(McDecompress.decompress(McCompress.compress(data, 9, false)));
	}
}
