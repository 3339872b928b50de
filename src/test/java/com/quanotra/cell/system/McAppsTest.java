package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.quanotra.cell.must.McMustQuery;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McAppsTest {

	private static PackageInfo packageInfo(String name, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.publicSourceDir = "/data/app/" + name + "/base.apk";
		// FLAG_SYSTEM decides whether a package lists as preinstalled or user_installed.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		return info;
	}

	/**
	 * True if any entry's package_name matches. optString gives "" for a missing key, so such
	 * entries never match.
	 */
	private static boolean names(String json, String packageName) throws Exception {
		JSONArray apps = new JSONArray(json);
		for (int i = 0; i < apps.length(); i++) {
			if (packageName.equals(apps.getJSONObject(i).optString("package_name"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void managesAppsThroughMustAndListsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.shop", false));
		shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.keyboard", true));

		// One exec both disables the shop and puts it on the wifi-only list.
		new McMustQuery(app, "exec", "{\"application\":{\"disable\":{\"package\":\"com.example.shop\"},"
				+ "\"wifi_only\":{\"package\":\"com.example.shop\"}}}").exec();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting("com.example.shop"));
		McApps apps = new McApps(app);
		// Wifi-only entries use the key "package", while the app lists use "package_name".
		assertEquals("com.example.shop", apps.getAppsWifiOnly().getJSONObject(0).getString("package"));

		assertTrue(names(apps.get("/application/installed"), "com.example.shop"));
		assertTrue(names(apps.get("/application/preinstalled"), "com.example.keyboard"));
		assertTrue(names(apps.get("/application/user_installed"), "com.example.shop"));
		// Only non-empty is checked, because what is running depends on the test process.
		assertTrue(new JSONArray(apps.get("/application/running")).length() > 0);
	}
}
