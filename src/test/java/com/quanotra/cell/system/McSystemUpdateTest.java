package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McSystemUpdateTest {

	@Test
	public void checkStartsTheSystemUpdater() {
		Application app = RuntimeEnvironment.getApplication();
		McSystemUpdate update = new McSystemUpdate(app);
		// check_update takes its parameters as a JSON string. They reach the started activity as
		// extras, with force_to_update as a boolean.
		update.set("check_update", "{\"host_url\":\"http://127.0.0.1:8080/ota.info\",\"force_to_update\":true}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(McSystemUpdate.INTENT_SYSTEM_UPDATE_ACTION, started.getAction());
		// The updater is addressed by explicit component.
		assertEquals("com.quanotra.update.SystemUpdateActivity", started.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/ota.info", started.getStringExtra("host_url"));
		assertTrue(started.getBooleanExtra("force_to_update", false));
	}

	@Test
	public void settingsAreReadUnderTheNameTheyAreWritten() {
		McSystemUpdate update = new McSystemUpdate(RuntimeEnvironment.getApplication());
		update.set("host_url", "http://127.0.0.1:8080/ota.info");
		update.set("min_battery", "30");
		assertEquals("http://127.0.0.1:8080/ota.info", update.get("host_url"));
		// min_battery is set as text and read back as an int.
		assertEquals(30, update.getMinBattery());
	}
}
