package com.quanotra.cell.shell;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An installed application, found by its label or by its package and activity class.
 */
public class McApplication {
	private static final String TAG = McApplication.class.getSimpleName();

	private Context mContext;
	private PackageManager mPm;
	/**
	 * mAppInfo null means no such application (isApplication is false); mActivity may be null
	 * while mAppInfo is set, when the package has no matching activity.
	 */
	private ApplicationInfo mAppInfo;
	private ResolveInfo mActivity;

	/**
	 * The launcher activity whose label (or application label) is the given one.
	 */
	public McApplication(Context context, String label) {
		mContext = context;
		mPm = context.getPackageManager();
		// A null label leaves both fields null: every getter returns null and launch returns
		// false.
		if (label == null) {
			return;
		}
		// Labels must match exactly, including case; the first match wins, in the package
		// manager's order.
		for (ResolveInfo ri : getLauncherActivities(null)) {
			CharSequence activityLabel = ri.loadLabel(mPm);
			CharSequence appLabel = ri.activityInfo.applicationInfo.loadLabel(mPm);
			if (label.equals(String.valueOf(activityLabel)) || label.equals(String.valueOf(appLabel))) {
				mActivity = ri;
				mAppInfo = ri.activityInfo.applicationInfo;
				return;
			}
		}
	}

	/**
	 * The package, with the named activity, or its launcher activity when the class is empty.
	 */
	public McApplication(Context context, String packageName, String className) {
		mContext = context;
		mPm = context.getPackageManager();
		try {
			mAppInfo = mPm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Package not installed: " + packageName);
			return;
		}
		for (ResolveInfo ri : getLauncherActivities(packageName)) {
			// A null or empty class takes the package's first launcher activity.
			if (className == null || className.isEmpty() || className.equals(ri.activityInfo.name)) {
				mActivity = ri;
				return;
			}
		}
		// A named class that is no launcher activity is looked up directly so it can still be
		// launched; when it does not exist, mActivity is left null.
		if (className != null && !className.isEmpty()) {
			mActivity = new ResolveInfo();
			try {
				mActivity.activityInfo = mPm.getActivityInfo(new ComponentName(packageName, className), 0);
			} catch (PackageManager.NameNotFoundException e) {
				mActivity = null;
			}
		}
	}

	/**
	 * The application that a shell action (McAction) names: shell://launch#label.
	 */
	public McApplication(Context context, McAction action) {
		this(context, action.getName());
	}

	private List<ResolveInfo> getLauncherActivities(String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A null package queries the launcher activities of every installed package.
		intent.setPackage(packageName);
		return mPm.queryIntentActivities(intent, 0);
	}

	public boolean isApplication() {
		return mAppInfo != null;
	}

	public Drawable getIcon() {
		if (mActivity != null) {
			return mActivity.loadIcon(mPm);
		}
		// Without an activity the application's icon is used; null when the package is unknown.
		return mAppInfo != null ? mAppInfo.loadIcon(mPm) : null;
	}

	public String getLabel() {
		if (mActivity != null) {
			return String.valueOf(mActivity.loadLabel(mPm));
		}
		return mAppInfo != null ? String.valueOf(mAppInfo.loadLabel(mPm)) : null;
	}

	public ApplicationInfo getApplicationInfo() {
		return mAppInfo;
	}

	public String getPackageName() {
		return mAppInfo != null ? mAppInfo.packageName : null;
	}

	public String getActivityClassName() {
		return mActivity != null ? mActivity.activityInfo.name : null;
	}

	public boolean launch() {
		if (mActivity == null) {
			return false;
		}
		return startActivity(mContext, mActivity.activityInfo.packageName, mActivity.activityInfo.name);
	}

	public void enable(boolean enable) {
		if (mAppInfo == null) {
			return;
		}
		// Flags 0 leave out DONT_KILL_APP, so the change also stops the package's running process.
		// Changing another package needs the platform permission, otherwise this throws.
		mPm.setApplicationEnabledSetting(mAppInfo.packageName, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}

	public boolean uninstallSilently() {
		return mAppInfo != null && uninstallSilently(mAppInfo.packageName);
	}

	public static boolean installSilently(String path) {
		// "-r" replaces an installed package of the same name, keeping its data.
		return pm("install", "-r", path);
	}

	public static boolean uninstallSilently(String packageName) {
		return uninstallSilently(packageName, false);
	}

	public static boolean uninstallSilently(String packageName, boolean keepData) {
		// "-k" keeps the package's data and cache directories.
		return keepData ? pm("uninstall", "-k", packageName) : pm("uninstall", packageName);
	}

	/**
	 * Runs the platform's package manager command; false when it cannot run or fails.
	 */
	private static boolean pm(String... args) {
		// Each argument is its own array element and no shell runs, so a path with spaces needs no
		// quoting.
		String[] command = new String[args.length + 1];
		command[0] = "pm";
		System.arraycopy(args, 0, command, 1, args.length);
		try {
			Process process = Runtime.getRuntime().exec(command);
			// Blocks the calling thread until pm exits; only exit code 0 counts as success.
			return process.waitFor() == 0;
		} catch (IOException e) {
			Log.e(TAG, "pm " + args[0] + " failed: " + e);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it; the result is false.
			Thread.currentThread().interrupt();
		}
		return false;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean startActivity(Context context, String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		// NEW_TASK is required when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Cannot start " + packageName + "/" + className + ": " + e);
			return false;
		}
	}

	public static List<PackageInfo> getInstalled(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}

	/**
	 * The installed packages that are (true) or are not (false) system packages.
	 */
	public static List<PackageInfo> getInstalled(Context context, boolean system) {
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		for (PackageInfo info : getInstalled(context)) {
			// A package without applicationInfo counts as not a system package.
			boolean isSystem = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (isSystem == system) {
				result.add(info);
			}
		}
		return result;
	}

	public static List<PackageInfo> userInstalledPackages(Context context) {
		return getInstalled(context, false);
	}

	public static List<ActivityManager.RunningAppProcessInfo> getRunningApps(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		// A null list from the platform becomes an empty one, so callers can iterate without
		// checks.
		return list != null ? list : new ArrayList<ActivityManager.RunningAppProcessInfo>();
	}

	public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit returns every running service.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		return list != null ? list : new ArrayList<ActivityManager.RunningServiceInfo>();
	}

	/**
	 * The application's label in English, whatever the device's language.
	 */
	public static String getEnglishLabel(Context context, PackageManager pm, ApplicationInfo info) {
		// labelRes 0 means the manifest gives the label as plain text, so there is nothing to
		// translate and loadLabel is used.
		if (info.labelRes != 0) {
			try {
				Context appContext = context.createPackageContext(info.packageName, 0);
				// The application's own configuration is copied so that only the locale changes
				// and the other resource qualifiers stay.
				Configuration config = new Configuration(appContext.getResources().getConfiguration());
				config.setLocale(Locale.ENGLISH);
				return appContext.createConfigurationContext(config).getString(info.labelRes);
			} catch (Exception e) {
				Log.w(TAG, "No English label for " + info.packageName + ": " + e);
			}
		}
		// Fallback: the label in the device's language.
		return String.valueOf(info.loadLabel(pm));
	}

	/**
	 * Makes the component the preferred home activity; goHome then shows it.
	 */
	@SuppressWarnings("deprecation")
	public static void setPreferredLauncher(Context context, ComponentName launcher, boolean goHome) {
		PackageManager pm = context.getPackageManager();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> homes = pm.queryIntentActivities(home, 0);
		// addPreferredActivity needs the full set of components that answer HOME, with the chosen
		// launcher among them.
		ComponentName[] set = new ComponentName[homes.size()];
		for (int i = 0; i < homes.size(); i++) {
			ResolveInfo ri = homes.get(i);
			set[i] = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			// Clears every preferred activity of each home package, not only its home choice, so
			// an earlier default cannot win over the new one.
			pm.clearPackagePreferredActivities(ri.activityInfo.packageName);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, launcher);
		if (goHome) {
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The intent names no component, so it goes to the launcher just made preferred.
			context.startActivity(home);
		}
	}
}
