package com.quanotra.cell.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McTimeWifiTest {

	@Test
	public void durationsInMilliseconds() {
		// 1 h 2 min 3 s is 3723 s. Results are in milliseconds, and a bare number is already taken
		// as milliseconds.
		assertEquals(3723000, McTime.toLong("1:02:03"));
		assertEquals(120000, McTime.toLong("2 min"));
		assertEquals(5400000 + 1500, McTime.toLong("1.5h 1.5s"));
		assertEquals(250, McTime.toLong("250"));
		assertEquals(0, McTime.toLong("  "));
	}

	@Test
	public void wifiSettingsTextToBitsAndBack() {
		McWifiUtil util = new McWifiUtil();
		// Names are read in any case, with '-' as '_', and come back in a fixed order: "ccmp tkip"
		// gives "TKIP CCMP".
		assertEquals("WPA_PSK IEEE8021X", McWifiUtil.KEY_MGMT.toString(McWifiUtil.toKeyMgmt("wpa-psk IEEE8021X")));
		assertEquals("TKIP CCMP", McWifiUtil.PAIRWISE_CIPHER.toString(util.toPairwiseCipher("ccmp tkip")));
		assertEquals("\"home\"", McWifiUtil.toSSID("home"));
		assertEquals("\"home\"", McWifiUtil.toSSID("\"home\""));
		assertEquals(2, util.toStatus("enabled"));
	}
}
