package com.quanotra.cell.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class McVariableTest {

	@Test
	public void aVariableOfAnyHostIsRead() {
		Context context = RuntimeEnvironment.getApplication();
		McVariable other = new McVariable(context, "cell://wifi/ssid");
		assertTrue(other.isVariable());
		assertEquals(McVariable.MODULE.unknown, other.getModule());
		assertEquals("ssid", other.getString());
	}

	@Test
	public void aReaderVariableNoLongerUsedIsCollectedAndItsReceiverUnregistered() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		McVariable first = new McVariable(app, "cell://bcr/bcr/prefix"); // keeps the shared reader connection
		int registered = shadowOf(app).getRegisteredReceivers().size();
		WeakReference<McVariable> variable = new WeakReference<>(new McVariable(app, "cell://bcr/bcr/suffix"));
		assertEquals(registered + 1, shadowOf(app).getRegisteredReceivers().size());
		for (int i = 0; i < 100 && (variable.get() != null || shadowOf(app).getRegisteredReceivers().size() > registered); i++) {
			System.gc();
			System.runFinalization();
			Thread.sleep(10);
		}
		assertNull(variable.get());
		assertEquals(registered, shadowOf(app).getRegisteredReceivers().size());
		assertEquals(McVariable.MODULE.bcr, first.getModule());
	}
}
