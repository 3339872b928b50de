package com.quanotra.cell.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McVariableTest {

	@Test
	public void aVariableOfAnyHostIsRead() {
		Context context = RuntimeEnvironment.getApplication();
		// "wifi" is not a known module. The URI still counts as a variable, and its module is
		// unknown.
		McVariable other = new McVariable(context, "cell://wifi/ssid");
		assertTrue(other.isVariable());
		assertEquals(McVariable.MODULE.unknown, other.getModule());
		// The value read is "ssid", taken from the path.
		assertEquals("ssid", other.getString());
	}
}
