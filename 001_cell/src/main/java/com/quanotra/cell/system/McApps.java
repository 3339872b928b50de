/*
 * Turns JSON configuration items into app-management actions on the device and reports installed
 * and running apps as JSON. The set method maps an item name through TYPE.get to a handler for
 * install, uninstall, launcher shortcuts and widgets, device admin, enable or disable, browser
 * homepage, preferred launcher or the wifi-only list, while build runs only the install path with
 * installation turned off. Each handler walks its JSON keys through KEY.get, so key case and
 * surrounding spaces do not matter and unrecognised keys become UNKNOWN and are ignored. Shared
 * state is the wifi-only array kept in Settings.System through the cached ContentResolver and the
 * static McMust.mPreferredLauncher, written by both install and setPreferredLauncher. The get
 * methods answer URI-style queries whose second path segment selects the report.
 */
package com.quanotra.cell.system;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.quanotra.cell.application.browser.McBrowser;
import com.quanotra.cell.file.McHttpFile;
import com.quanotra.cell.io.McFile;
import com.quanotra.cell.must.McMust;
import com.quanotra.cell.must.MiMust;
import com.quanotra.cell.shell.McApplication;
import com.quanotra.cell.shell.McLauncherProvider;
import com.quanotra.cell.util.McConvert;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McApps implements MiMust {

	private static final String TAG = McApps.class.getSimpleName();

	private Context mContext;
	private ContentResolver mContentResolver;

	public enum KEY {
		NAME, ID, TITLE, CONTAINER, PACKAGE, CLASS, PATH, SCREEN, X, LEFT, Y, TOP, SPAN_X, WIDTH, SPAN_Y, HEIGHT, LOCATION, SIZE, HOMEPAGE, PREFERRED_LAUNCHER, UNKNOWN;

		/**
		 * Only spaces and case are forgiven: " left " maps to LEFT, but "spanx" maps to UNKNOWN
		 * because the constant is SPAN_X; a null name throws NullPointerException, which is not
		 * caught here.
		 */
		public static KEY get(String name) {
			try {
				return valueOf(name.trim().toUpperCase());
			} catch (IllegalArgumentException ex) {
				return UNKNOWN;
			}
		}
	}

	public enum TYPE {
		INSTALL, UNINSTALL, ACTIVATE_DEVICE_ADMIN, DEACTIVATE_DEVICE_ADMIN, INSTALLED, USER_INSTALLED, PREINSTALLED, RUNNING, ADD_APPWIDGET, REMOVE_APPWIDGET, LAUNCH, CLEAR_CACHE, BACKUP_DATA, CLEAR_DATA, RESET_DATA, RESTORE_DATA, BROWSER, ENABLE, DISABLE, PREFERRED_LAUNCHER, WIFI_ONLY, UNKNOWN;

		/**
		 * Same lookup as KEY.get, so "wifi_only" selects WIFI_ONLY and any unmatched name selects
		 * UNKNOWN, which every switch below treats as a no-op.
		 */
		public static TYPE get(String name) {
			try {
				return valueOf(name.trim().toUpperCase());
			} catch (IllegalArgumentException ex) {
				return UNKNOWN;
			}
		}
	}


	public McApps(Context context) {
		mContext = context;
		// The resolver is cached once because the wifi-only list is read and written through
		// Settings.System on each call.
		mContentResolver = mContext.getContentResolver();
	}

	@Override
	public void set(String key, String value) {

	}

	@Override
	public void set(String itemName, JSONObject jsonSettings) {


		// Null or empty input is ignored. Names of the read-only report types, such as INSTALLED
		// or RUNNING, reach the default branch and do nothing.
		if (itemName == null || itemName.isEmpty() || jsonSettings == null) {
			return;
		}

		switch (TYPE.get(itemName)) {

		case INSTALL:
			install(jsonSettings, true);
			break;
		case UNINSTALL:
			uninstall(jsonSettings);
			break;
		case ACTIVATE_DEVICE_ADMIN:
			activateDeviceAdmin(jsonSettings, true);
			break;
		case DEACTIVATE_DEVICE_ADMIN:
			activateDeviceAdmin(jsonSettings, false);
			break;
		case ADD_APPWIDGET:
			addAppWidget(jsonSettings);
			break;
		case REMOVE_APPWIDGET:
			removeAppWidget(jsonSettings);
			break;
		case LAUNCH:
			launch(jsonSettings);
			break;

		case BROWSER:
			setBrowser(jsonSettings);
			break;

		case ENABLE:
			enableApplication(jsonSettings, true);
			break;

		case DISABLE:
			enableApplication(jsonSettings, false);
			break;

		case PREFERRED_LAUNCHER:
			setPreferredLauncher(jsonSettings);
			break;
		case WIFI_ONLY:
			setAppWifiOnly(jsonSettings);
			break;

		default:
			break;
		}
	}

	@Override
	public void build(String key, String value) {
		return;
	}

	@Override
	public void build(String itemName, JSONObject jsonSettings) {

		// Passing false to install still locates, copies and registers the APK and rewrites its
		// path key, but skips the silent installation.
		if (itemName == null || itemName.isEmpty() || jsonSettings == null) {
			return;
		}

		switch (TYPE.get(itemName)) {
		case INSTALL:
			install(jsonSettings, false);
			break;

		default:
			break;
		}
	}

	/**
	 * PATH is acted on when it is met, while PACKAGE, CLASS and PREFERRED_LAUNCHER are only
	 * collected and applied after the loop, so their order among the keys does not matter. The
	 * caller's object is modified: the path key is rewritten in place.
	 */
	public void install(JSONObject jsonSetting, boolean install) {

		Iterator<?> it = jsonSetting.keys();
		String path = null;
		boolean needToRemove = false;
		String packageName = null;
		String className = null;
		boolean isPreferredLauncher = false;

		while (it.hasNext()) {
			String keyword = (String) it.next();
			KEY key = KEY.get(keyword);
			if (key == KEY.PATH) {
				path = jsonSetting.optString(keyword);
				Uri uri = Uri.parse(path);
				// A path with a scheme points to a JSON descriptor whose "file_name" names an APK
				// in the same directory. For a path ending in /dir/info.json that names "My
				// App.apk", the APK is fetched from /dir/My%20App.apk and saved without spaces as
				// MyApp.apk in the download directory.
				if (uri.getScheme() != null) {
					try {
						// Set before the download so that the local copy is deleted after the
						// install step below.
						needToRemove = true;
						McHttpFile file = new McHttpFile(uri);
						String info = new String(file.getBytes());
						JSONObject jInfo = new JSONObject(info);

						String apkFileName = jInfo.optString("file_name");
						String remoteApkUrl = new StringBuilder(path.substring(0, path.lastIndexOf("/") + 1)).append(Uri.encode(apkFileName, "UTF-8")).toString();
						file = new McHttpFile(remoteApkUrl);

						// remove any space in file name
						String localName = apkFileName.replace(" ", "");
						File downloadDir = new File("/sdcard/Download/");
						File target = new File(downloadDir, localName);
						// The canonical target must lie inside the download directory; a name such
						// as "../x.apk" resolves elsewhere, and continue then skips the whole PATH
						// key, so nothing is installed or registered for it.
						if (!target.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
							Log.d(TAG, "Invalid file name. App is not installled.");
							continue;
						}
						path = new StringBuilder("/sdcard/Download/").append(localName).toString();
						file.saveAs(path);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				path = McMust.getActualPath(path);

				// With build tags T, a path containing /Reserved/apps/x.apk is first tried as
				// /Reserved/apps/T/x.apk; when the tags are empty or that file does not exist, the
				// untagged path is used.
				String tags = McSystemProperties.getProp("ro.build.tags");
				McFile file = null;
				if (tags != null && !tags.isEmpty()) {
					String tagsPath = path.replace("/Reserved/apps/", String.format("/Reserved/apps/%s/", tags));
					file = new McFile(tagsPath);
					Log.d(TAG, new StringBuilder("Trying to install: ").append(tagsPath).toString());
				}
				if (file == null || !file.exists()) {
					file = new McFile(path);
					Log.d(TAG, new StringBuilder("Tagged File is not found, Trying with default path: ").append(path).toString());
				}

				if (file != null && file.exists()) {
					// A file outside /sdcard/ is copied to the root of /sdcard/, installed from
					// that copy, and the copy is then deleted.
					if (!path.startsWith("/sdcard/")) {
						path = new StringBuilder("/sdcard/").append(file.getName()).toString();
						file.copyTo(new McFile("/sdcard/"));
						needToRemove = true;
					}
					if (install) {
						McApplication.installSilently(path);
					}
					if (needToRemove) {
						new McFile(path).delete();
					}
					String newPath = String.format("apps/%s", file.getName());
					try {
						jsonSetting.put(keyword, newPath);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					McMust.addEmbededFile(path, newPath);
				} else {
					Log.d(TAG, "File not found. App is not installled.");
				}
			} else if (key == KEY.PACKAGE) {
				packageName = jsonSetting.optString(keyword);
			} else if (key == KEY.CLASS) {
				className = jsonSetting.optString(keyword);
			} else if (key == KEY.PREFERRED_LAUNCHER) {
				isPreferredLauncher = jsonSetting.optBoolean(keyword);
			}
		}
		if (isPreferredLauncher) {
			// Both a package and a class are required; otherwise the flag is dropped without a
			// message.
			if (packageName == null || packageName.isEmpty() || className == null || className.isEmpty()) {
				return;
			}
			McMust.mPreferredLauncher = new ComponentName(packageName, className);
		}
	}

	/**
	 * The loop stops at the first NAME or PACKAGE key, so when both are present the one the JSON
	 * iterator yields first decides the route.
	 */
	private void uninstall(JSONObject jsonSetting) {
		Iterator<?> it = jsonSetting.keys();
		String appName = null, packageName = null;

		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			if (key == KEY.NAME) {
				appName = jsonSetting.optString(keyWord);
				break;
			} else if (key == KEY.PACKAGE) {
				packageName = jsonSetting.optString(keyWord);
				break;
			}
		}

		if (appName != null && !appName.isEmpty()) {
			McApplication app = new McApplication(mContext, appName);
			app.uninstallSilently();
		} else if (packageName != null && !packageName.isEmpty() && !packageName.equals(mContext.getPackageName()) && McApplication.isPackageInstalled(mContext, packageName)) {
			McApplication.uninstallSilently(packageName);
		}
	}

	/**
	 * Position and span start at -1. Aliases overwrite one another in key order, so X and LEFT
	 * both set x, and SIZE, SPAN_X and WIDTH all set spanX; the last one iterated wins.
	 */
	private void addAppWidget(JSONObject jsonSetting) {

		Iterator<?> it = jsonSetting.keys();
		String name = null;
		String pkgName = null;
		String clsName = null;
		String title = null;
		int screen = 0;

		int x = -1;
		int y = -1;
		int spanX = -1;
		int spanY = -1;

		String container = null;
		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			switch (key) {
			case SIZE: {
				// spanX, spanY
				String[] tokens = getTokens(jsonSetting.optString(keyWord));
				spanX = McConvert.toInt(tokens[0]);
				spanY = McConvert.toInt(tokens[1]);
				break;
			}
			case LOCATION: {
				// x, y
				String[] tokens = getTokens(jsonSetting.optString(keyWord));
				x = McConvert.toInt(tokens[0]);
				y = McConvert.toInt(tokens[1]);
				break;
			}
			case NAME:
				name = jsonSetting.optString(keyWord);
				break;

			case PACKAGE:
				pkgName = jsonSetting.optString(keyWord);
				break;
			case CLASS:
				clsName = jsonSetting.optString(keyWord);
				break;
			case TITLE:
				title = jsonSetting.optString(keyWord);
				break;
			case CONTAINER:
				container = jsonSetting.optString(keyWord);
				break;
			case SCREEN:
				screen = jsonSetting.optInt(keyWord);
				break;
			case X:
				x = jsonSetting.optInt(keyWord);
				break;
			case Y:
				y = jsonSetting.optInt(keyWord);
				break;
			case LEFT:
				x = jsonSetting.optInt(keyWord);
				break;
			case TOP:
				y = jsonSetting.optInt(keyWord);
				break;

			case SPAN_X:
				spanX = jsonSetting.optInt(keyWord);
				break;
			case SPAN_Y:
				spanY = jsonSetting.optInt(keyWord);
				break;
			case WIDTH:
				spanX = jsonSetting.optInt(keyWord);
				break;
			case HEIGHT:
				spanY = jsonSetting.optInt(keyWord);
				break;
			default:
				break;
			}

		}

		McLauncherProvider launcher = new McLauncherProvider(mContext);
		// Without a package the name is resolved to an installed app, returning quietly if none is
		// found; with a package but no class, the name is used as the class.
		if (pkgName == null || pkgName.isEmpty()) {
			McApplication app = new McApplication(mContext, name);

			if (app.getApplicationInfo() == null) {
				return;
			}

			pkgName = app.getApplicationInfo().packageName;
			clsName = app.getActivityClassName();
		} else if (clsName == null || clsName.isEmpty()) {
			clsName = name;
		}
		// Two non-negative spans make the entry a widget whatever its container. Otherwise a
		// missing or "desktop" container adds a shortcut at screen, x, y; "hotseat" places it at
		// hotseat position x; any other container adds nothing.
		if (spanX >= 0 && spanY >= 0) {
			launcher.addWidget(pkgName, clsName, screen, x, y, spanX, spanY);
		} else if (container == null || container.toLowerCase().equals("desktop")) {
			launcher.addAppShortcut(pkgName, clsName, title, screen, x, y);
		} else if (container.toLowerCase().equals("hotseat")) {
			launcher.addOnHotseat(pkgName, clsName, title, x);
		}
	}

	private void removeAppWidget(JSONObject jsonSetting) {
		Iterator<?> it = jsonSetting.keys();
		String name = null;
		String pkgName = null;
		String clsName = null;
		String id = null;
		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			// optString is called before the switch, so unknown keys are read too but their values
			// are discarded.
			String value = jsonSetting.optString(keyWord);
			switch (key) {
			case NAME:
				name = value;
				break;

			case PACKAGE:
				pkgName = value;
				break;
			case CLASS:
				clsName = value;
				break;
			case ID:
				id = value;
				break;
			default:
				break;
			}

		}

		McLauncherProvider launcher = new McLauncherProvider(mContext);
		// A NAME key, even an empty one, takes precedence over ID; the ID text is converted with
		// McConvert.toLong.
		if (name != null) {
			launcher.remove(name);
		} else if (id != null) {
			launcher.remove(McConvert.toLong(id));
		}
	}

	public void launch(JSONObject jsonSetting) {
		// Resolution follows getApplication, so a NAME key wins over PACKAGE and an object with
		// neither does nothing.
		McApplication app = getApplication(jsonSetting);
		if (app != null) {
			app.launch();
		}
	}

	public void enableApplication(JSONObject jsonSetting, boolean enable) {
		McApplication app = getApplication(jsonSetting);
		if (app != null) {
			app.enable(enable);
		}
	}

	public void activateDeviceAdmin(JSONObject jsonSetting, boolean activate) {
		// Both package and class must be non-empty; otherwise neither activation nor deactivation
		// happens.
		ComponentName cn = getComponentName(jsonSetting);
		if (cn != null) {
			if (activate) {
				new McDeviceAdmin(mContext).activate(cn);
			} else {
				new McDeviceAdmin(mContext).deactivate(cn);
			}

		}
	}

	/**
	 * Appends one entry to the stored array. With a "package" key the object is stored as given;
	 * without it the app is resolved and a fresh object holding only package and, if present,
	 * disable_after is stored. Repeated calls append repeated entries.
	 */
	public void setAppWifiOnly(JSONObject jsonSetting) {
		if (jsonSetting == null) {
			return;
		}

		JSONArray jApps = getAppsWifiOnly();
		String packageName = jsonSetting.optString("package", null);
		String disableAfter = jsonSetting.optString("disable_after", null);
		if (packageName == null) {
			McApplication app = getApplication(jsonSetting);
			if (app == null) {
				return;
			}
			jsonSetting = new JSONObject();

			try {
				jsonSetting.put("package", app.getPackageName());
				if (disableAfter != null) {
					jsonSetting.put("disable_after", disableAfter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		jApps.put(jsonSetting);

		// The whole array is written back as one string on every call.
		Settings.System.putString(mContentResolver, McApps.SETTINGS_APPS_WIFIONLY, jApps.toString());
	}

	public static final String SETTINGS_APPS_WIFIONLY = "apps.wifiOnly";

	public JSONArray getAppsWifiOnly() {
		try {
			String appSetting = Settings.System.getString(mContentResolver, SETTINGS_APPS_WIFIONLY);
			// A missing setting gives an empty array; unparsable content also ends as an empty
			// array, so the next append replaces it.
			return appSetting != null ? new JSONArray(appSetting) : new JSONArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	/**
	 * Each stored entry is passed to enableApplication, which resolves it by its NAME, PACKAGE and
	 * CLASS keys; disable_after is not read here. An element that is not an object is skipped on
	 * its own.
	 */
	public void enableWifiOnlyApps(boolean enable) {
		JSONArray jApps = getAppsWifiOnly();
		if (jApps == null) {
			return;
		}
		for (int i = 0; i < jApps.length(); i++) {
			try {
				JSONObject jApp = jApps.getJSONObject(i);
				enableApplication(jApp, enable);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Later duplicates, such as both "package" and "PACKAGE", overwrite earlier ones in iteration
	 * order. Null is returned unless both parts are non-empty.
	 */
	private ComponentName getComponentName(JSONObject jsonSetting) {
		String packageName = null;
		String className = null;
		Iterator<?> it = jsonSetting.keys();
		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			if (key == KEY.PACKAGE) {
				packageName = jsonSetting.optString(keyWord);
			} else if (key == KEY.CLASS) {
				className = jsonSetting.optString(keyWord);
			}
		}

		if (packageName != null && !packageName.isEmpty() && className != null && !className.isEmpty()) {
			return new ComponentName(packageName, className);
		}

		return null;
	}

	/**
	 * NAME wins over PACKAGE; CLASS is optional and may stay null. Returns null when neither NAME
	 * nor PACKAGE is non-empty.
	 */
	public McApplication getApplication(JSONObject jsonSetting) {
		Iterator<?> it = jsonSetting.keys();
		String appName = null;
		String packageName = null;
		String className = null;

		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			if (key == KEY.NAME) {
				appName = jsonSetting.optString(keyWord);
			} else if (key == KEY.PACKAGE) {
				packageName = jsonSetting.optString(keyWord);
			} else if (key == KEY.CLASS) {
				className = jsonSetting.optString(keyWord);
			}
		}

		McApplication app = null;
		if (appName != null && !appName.isEmpty()) {
			app = new McApplication(mContext, appName);
		} else if (packageName != null && !packageName.isEmpty()) {
			app = new McApplication(mContext, packageName, className);
		}

		return app;

	}

	/**
	 * Only HOMEPAGE is applied; the browser helper is created even when no such key exists.
	 */
	private void setBrowser(JSONObject jsonSetting) {

		McBrowser browser = new McBrowser(mContext);

		Iterator<?> it = jsonSetting.keys();

		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			switch (key) {
			case HOMEPAGE:
				browser.setHomeBase(jsonSetting.optString(keyWord));
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Writes the same static field as install; an incomplete pair leaves the previous value
	 * unchanged.
	 */
	private void setPreferredLauncher(JSONObject jsonSetting) {

		Iterator<?> it = jsonSetting.keys();
		String pkgName = null;
		String clsName = null;
		while (it.hasNext()) {
			String keyWord = (String) it.next();
			KEY key = KEY.get(keyWord);
			if (key == KEY.PACKAGE) {
				pkgName = jsonSetting.optString(keyWord);
			} else if (key == KEY.CLASS) {
				clsName = jsonSetting.optString(keyWord);
			}
		}

		if (pkgName != null && !pkgName.isEmpty() && clsName != null && !clsName.isEmpty()) {
			McMust.mPreferredLauncher = new ComponentName(pkgName, clsName);
		} else {
			return;
		}

	}

	/**
	 * Walks nested arrays recursively, and each object whose "package" equals packageName is
	 * re-applied through set as ADD_APPWIDGET. packageName must be non-null once an object is
	 * reached.
	 */
	public void updateAppWidgetState(String packageName, Object settings) {
		if (settings == null) {
			return;
		}

		if (settings instanceof JSONObject) {
			JSONObject jSettings = (JSONObject) settings;
			if (packageName.equals(jSettings.optString("package"))) {
				set(TYPE.ADD_APPWIDGET.name(), jSettings);
			}
		} else if (settings instanceof JSONArray) {
			JSONArray settingArray = (JSONArray) settings;
			for (int i = 0; i < settingArray.length(); i++) {
				updateAppWidgetState(packageName, settingArray.opt(i));
			}
			return;
		} else if (settings instanceof String) {

		}

	}

	@Override
	public String get(String key) {
		// The key string is parsed as a URI so both get forms share one path.
		return key != null && !key.isEmpty() ? get(Uri.parse(key)) : null;
	};

	@Override
	public String get(Uri uriKey) {
		if (uriKey == null) {
			return null;
		}
		String itemName = null, key = null;
		List<String> paths = uriKey.getPathSegments();
		// For segments ["apps", "running"] the item is "running" and the key is absent; with fewer
		// than two segments every report is collected instead.
		itemName = paths.size() > 1 ? paths.get(1) : null;
		if (itemName != null) {
			key = (paths.size() > 2) ? paths.get(2) : null;
			return get(itemName, key);
		} else {
			JSONObject jsonResult = new JSONObject();
			String value;
			for (TYPE item : TYPE.values()) {
				key = item.name();
				// Each report is an array, so new JSONObject on it throws and the catch stores the
				// raw array text. E.g. INSTALLED yields a string "[...]" value; types returning ""
				// are skipped, leaving four keys.
				value = get(key, null);
				try {

					if (value != null && !value.isEmpty()) {
						JSONObject jsonValue = new JSONObject(value);
						jsonResult.put(key, jsonValue);
					}
				} catch (JSONException e) {
					try {
						jsonResult.put(key, value);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();

				}
			}

			return jsonResult.toString();
		}
	}

	@Override
	public String get(String itemName, String key) {
		// The key argument is not used; any other item returns an empty string.
		TYPE item = TYPE.get(itemName);
		switch (item) {
		case INSTALLED:
			return getInstalledApp().toString();
		case USER_INSTALLED:
			return getUserInstalledApp().toString();
		case PREINSTALLED:
			return getSystemApp().toString();
		case RUNNING:
			return getRunningApp().toString();
		default:
			break;
		}
		return "";
	}

	public JSONArray getInstalledApp() {
		List<PackageInfo> appList = McApplication.getInstalled(mContext);
		JSONArray appArray = new JSONArray();
		for (PackageInfo app : appList) {
			appArray.put(getJSonAppInfo(app));
		}

		return appArray;
	}
	
	public JSONArray getSystemApp() {
		// The true flag is passed through to McApplication.getInstalled, and the result is what
		// PREINSTALLED reports.
		List<PackageInfo> appList = McApplication.getInstalled(mContext, true);
		JSONArray appArray = new JSONArray();
		for (PackageInfo app : appList) {
			appArray.put(getJSonAppInfo(app));
		}

		return appArray;
	}

	public JSONArray getUserInstalledApp() {
		List<PackageInfo> appList = McApplication.userInstalledPackages(mContext);
		JSONArray appArray = new JSONArray();
		for (PackageInfo app : appList) {
			appArray.put(getJSonAppInfo(app));
		}

		return appArray;
	}

	public JSONArray getRunningApp() {
		List<ActivityManager.RunningAppProcessInfo> appList = McApplication.getRunningApps(mContext);
		JSONArray appArray = new JSONArray();
		for (ActivityManager.RunningAppProcessInfo app : appList) {
			appArray.put(getJSonAppInfo(app));
		}

		return appArray;
	}

	/**
	 * putOpt skips null values, so a missing version name or shared user id leaves out its key.
	 * size is the byte length of publicSourceDir, and File.length gives 0 when that file does not
	 * exist.
	 */
	private JSONObject getJSonAppInfo(PackageInfo app) {
		JSONObject jsonInfo = new JSONObject();
		PackageManager pm = mContext.getPackageManager();
		try {
			jsonInfo.putOpt("package_name", app.packageName);
			jsonInfo.putOpt("version_code", app.versionCode);
			jsonInfo.putOpt("version_name", app.versionName);
			jsonInfo.putOpt("class_name", app.applicationInfo.className);
			jsonInfo.putOpt("last_updated", app.lastUpdateTime);
			jsonInfo.putOpt("shared_user_id", app.sharedUserId);
			jsonInfo.putOpt("label", McApplication.getEnglishLabel(mContext, pm, app.applicationInfo));
			jsonInfo.putOpt("size", new File(app.applicationInfo.publicSourceDir).length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonInfo;
	}

	private JSONObject getJSonAppInfo(ActivityManager.RunningAppProcessInfo app) {
		JSONObject jsonInfo = new JSONObject();
		PackageManager pm = mContext.getPackageManager();
		try {
			jsonInfo.putOpt("pid", app.pid);
			jsonInfo.putOpt("process_name", app.processName);
			// The packages are joined with ";", e.g. ["a", "b"] becomes "a;b"; the key is left out
			// when pkgList is null.
			if (app.pkgList != null) {
				StringBuilder sb = new StringBuilder();
				for (String pkg : app.pkgList) {
					if (sb.length() > 0) {
						sb.append(";");
					}
					sb.append(pkg);
				}
				jsonInfo.putOpt("pkglist", sb.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonInfo;
	}

	private String[] getTokens(String value) {
		// Tokens are not trimmed, so "4, 2" passes " 2" to McConvert.toInt.
		return value.split(",");
	}
}
