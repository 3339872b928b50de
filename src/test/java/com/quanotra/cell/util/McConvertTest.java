package com.quanotra.cell.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.quanotra.cell.database.CSV;
import com.quanotra.cell.database.McXml;
import com.quanotra.cell.database.Row;
import com.quanotra.cell.database.Settings;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrLength;
import com.quanotra.cell.device.network.McNetworkUtil;
import com.quanotra.cell.device.printer.pci.PlEscP2;
import com.quanotra.cell.ui.util.McUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;

/** The rules of McConvert and org.json.XML, through the code that calls them. */
@RunWith(RobolectricTestRunner.class)
public class McConvertTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void byteOrderFollowsTheFlag() throws Exception {
		// true: low byte first (the printer's nL nH for a width of 384)
		byte[] data = PlEscP2.getBitmapData(Bitmap.createBitmap(384, 24, Bitmap.Config.ARGB_8888));
		int at = 0;
		while (!(data[at] == 0x1B && data[at + 1] == 0x2A && data[at + 2] == 0x21)) at++;
		assertEquals(0x80, data[at + 3] & 0xFF);
		assertEquals(0x01, data[at + 4] & 0xFF);
		// false: high byte first
		assertEquals("192.168.1.2", McNetworkUtil.toAddress(0xC0A80102).getHostAddress());
	}

	@Test
	public void numbersAndBooleansFromText() throws Exception {
		McBcrLength length = new McBcrLength();
		length.setLength(" 2 ~ 0x10 ");
		assertTrue(length.allowed(16));
		assertFalse(length.allowed(17));

		File file = tmp.newFile("plain.csv");
		Files.write(file.toPath(), "TRUE,1,no,0,12.7,x,-3".getBytes());
		CSV csv = new CSV(file.getPath(), false);
		csv.open();
		Row row = csv.getCurRow();
		assertTrue(row.getBoolean(0) && row.getBoolean(1));
		assertFalse(row.getBoolean(2) || row.getBoolean(3));
		assertEquals(12, row.getInt(4));
		assertEquals(12.7, row.getDouble(4), 1e-9);
		assertEquals(0, row.getInt(5));
		assertEquals(-3L, (long) row.getLong(6));
	}

	@Test
	public void csvListsSplitAndJoin() {
		McBcrLength length = new McBcrLength();
		length.setLength("4, -6 ,9");
		assertTrue(length.allowed(4));
		assertFalse(length.allowed(6));
		assertTrue(length.allowed(9));

		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.put("list", new String[] {"a", "b c", "a"});
		assertArrayEquals(new String[] {"a", "b c", "a"}, settings.getStringArray("list"));
		assertEquals(new LinkedHashSet<>(Arrays.asList("a", "b c")), settings.getStringSet("list"));
		assertEquals(0, settings.getStringArray("none").length);
	}

	@Test
	public void escapesAndCaseInversion() {
		McBarcodeValue value = new McBarcodeValue(BARCODE.TYPE.UNKNOWN, BCR.CASE_MODE.INVERSE,
				"Ab1", "\\x02[", "]\\r\\n\\\\");
		assertEquals("\u0002[aB1]\r\n\\", value.getValue());
	}

	@Test
	public void xmlToJsonAndBack() throws Exception {
		McXml xml = new McXml("<must><app><name>a</name></app><app><name>b</name></app><title>T &amp; 1</title></must>");
		xml.open();
		File file = new File(tmp.getRoot(), "out.xml");
		xml.saveAs(file.getPath());
		McXml back = new McXml(file.getPath());
		back.open();
		JSONObject must = (JSONObject) back.get("must");
		assertEquals(((JSONObject) xml.get("must")).toString(), must.toString());
		assertEquals("b", must.getJSONArray("app").getJSONObject(1).getJSONArray("name").getString(0));
		assertEquals("T & 1", must.getJSONArray("title").getString(0));
		// a third same-named element with children is kept in the array too
		McXml three = new McXml("<m><a><n>1</n></a><a><n>2</n></a><a><n>3</n></a></m>");
		three.open();
		assertEquals(3, ((JSONObject) three.get("m")).getJSONArray("a").length());
	}

	@Test
	public void unitSizesReadTheSameInEveryLocale() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// 72pt is one inch and "1.5" is one and a half, whatever the locale's separators
			McUnit unit = new McUnit(RuntimeEnvironment.getApplication());
			int dpi = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi;
			assertEquals(dpi, unit.toPixel("72pt"));
			assertEquals(dpi * 3 / 2, unit.toPixel("1.5in"));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
