/*
 * Exposes the system screen saver (dream) settings through string keys: get and set turn the key
 * into a KEY constant and dispatch to static helpers. The enabled, activate-on-dock and
 * activate-on-sleep flags are stored as 0/1 integers in Settings.Secure. The chosen dream
 * component is read and written through the dream manager service, which is reached by reflection
 * on IDreamManager and its Stub. A dream is named by its service label, and getDreamInfo turns
 * labels or component names into installed dream services. Reflection failures are printed and end
 * as null results or no-ops rather than exceptions.
 */
package com.quanotra.cell.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Settings;
import android.service.dreams.DreamService;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class McDream extends McMustObject {
	private static final String TAG = McDream.class.getSimpleName();
	private static final TYPE mType = TYPE.system;
	private static final String mName = "Dream"; // element name
	
	/**
	 * ° Preference
	 * 	DREAM_SERVICE = "dreams": Dream service name.
	 * 	SCREENSAVER_ENABLED = "screensaver_enabled": Enable dream switch.
	 * 	SCREENSAVER_COMPONENT = "screensaver_component"
	 * 	SCREENSAVER_ACTIVATE_ON_DOCK = "screensaver_activate_on_dock"
	 * 	SCREENSAVER_ACTIVATE_ON_SLEEP = "screensaver_activate_on_sleep"
	 */
	public final static String DREAM_SERVICE             = "dreams";
	public final static String SCREENSAVER_ENABLED       = "screensaver_enabled";
	public final static String SCREENSAVER_COMPONENT     = "screensaver_component";
	public final static String SCREENSAVER_ACTIVATE_ON_DOCK  = "screensaver_activate_on_dock";
	public final static String SCREENSAVER_ACTIVATE_ON_SLEEP = "screensaver_activate_on_sleep";
	
	/**
	 * Keys accepted by get and set; either is used only by set, where one value is written to both
	 * activation flags.
	 */
	public enum KEY {
		name,
		enabled,
		activate_on_dock,
		activate_on_sleep,
		either, // activate_on_dock and activate_on_sleep
		unknown,
		;
		/**
		 * Lookup ignores case because the key is lowercased before valueOf, so "Enabled" maps to
		 * enabled; any other name gives unknown. Callers must pass a non-null key.
		 */
		public static KEY get(String key) {
			try {
				return valueOf(key.toLowerCase());
			} catch (IllegalArgumentException ex) {
				return unknown;
			}
		}
		/**
		 * True for every constant except unknown, including either.
		 */
		public static boolean isKey(String key) {
			return (get(key) != unknown);
		}
	}
	
	public McDream(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {
		return KEY.isKey(key);
	}

	@Override
	public String get(String key) {
		KEY sKey = KEY.get(key);
		switch (sKey) {
		// Reads the first configured dream component, then finds its installed service to return
		// the label; falls through to null when no component is set or its service is not
		// installed.
		case name: {
			ComponentName cn = getComponent();
			ResolveInfo ri = getDreamInfo(mContext, cn);
			if (ri != null) {
				return (String)ri.loadLabel(mContext.getPackageManager());
			}
		} break;
		// Flags come back as McConvert's string form of the stored boolean.
		case enabled: {
			return McConvert.toString(isEnabled(mContext));
		}
		case activate_on_dock: {
			return McConvert.toString(activateOnDock(mContext));
		}
		case activate_on_sleep: {
			return McConvert.toString(activateOnSleep(mContext));
		}
		// either and unknown reach here, so get returns null for them.
		default:
			break;
		}
		return null;
	}

	@Override
	public void set(String key, String value) {
		KEY sKey = KEY.get(key);
		switch (sKey) {
		case name: {
			// The value is a dream label, not a component name; an unmatched label leaves the
			// current dream unchanged.
			setDream(mContext, value);
		} break;
		case enabled: {
			enable(mContext, McConvert.toBoolean(value));
		} break;
		case activate_on_dock: {
			activateOnDock(mContext, McConvert.toBoolean(value));
		} break;
		case activate_on_sleep: {
			activateOnSleep(mContext, McConvert.toBoolean(value));
		} break;
		case either: {
			// Both flags get the same converted value, so "true" turns on dock and sleep
			// activation together.
			activateOnDock(mContext, McConvert.toBoolean(value));
			activateOnSleep(mContext, McConvert.toBoolean(value));
		} break;
		default:
			break;
		}
	}
	
	@Override
	public void build(String key, String value) {
	}
	
	/**
	 * ° McDream = static API.
	 */
	public static ResolveInfo getDreamInfo(Context context, String dreamName) {
		// With no name there is nothing to match, so the service query is skipped.
		if (dreamName == null) {
			return null;
		}
        // Lists every service that handles DreamService.SERVICE_INTERFACE and returns the first
        // whose loaded label equals dreamName exactly, or null when none does.
        final PackageManager pm = context.getPackageManager();
        final Intent serviceIntent = new Intent(DreamService.SERVICE_INTERFACE);
        final List<ResolveInfo> dreamInfos = pm.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
        for(ResolveInfo info : dreamInfos) {
        	if (info.serviceInfo != null && dreamName.equals(info.loadLabel(pm))) {
        		return info;
        	}
        }
		return null;
	}
	
	/**
	 * Matches on package and class name instead of label; get uses it to turn the configured
	 * component into its label.
	 */
	public static ResolveInfo getDreamInfo(Context context, ComponentName cn) {
		if (cn == null) {
			return null;
		}
        final PackageManager pm = context.getPackageManager();
        final Intent serviceIntent = new Intent(DreamService.SERVICE_INTERFACE);
        final List<ResolveInfo> dreamInfos = pm.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
        for(ResolveInfo info : dreamInfos) {
        	if (info.serviceInfo != null && info.serviceInfo.packageName.equals(cn.getPackageName())
        			&& info.serviceInfo.name.equals(cn.getClassName())) {
        		return info;
        	}
        }
		return null;
	}
	
	public static void enable(Context context, boolean enable) {
		// Writing Settings.Secure needs the caller to hold WRITE_SECURE_SETTINGS.
		Settings.Secure.putInt(context.getContentResolver(), SCREENSAVER_ENABLED, (enable ? 1 : 0));
	}
	
	public static boolean isEnabled(Context context) {
		// A missing setting reads as 0, so an unset flag reports disabled.
		return McConvert.toBoolean(Settings.Secure.getInt(context.getContentResolver(), SCREENSAVER_ENABLED, 0));
	}
	
	public static void activateOnDock(Context context, boolean dockEnable) {
		Settings.Secure.putInt(context.getContentResolver(),
				SCREENSAVER_ACTIVATE_ON_DOCK, dockEnable ? 1 : 0);
	}
	
	/**
	 * Same default of 0 as isEnabled; the overload with a boolean argument writes, this one reads.
	 */
	public static boolean activateOnDock(Context context) {
		return McConvert.toBoolean(Settings.Secure.getInt(
				context.getContentResolver(), SCREENSAVER_ACTIVATE_ON_DOCK, 0));
	}
	
	public static void activateOnSleep(Context context, boolean sleepEnable) {
		Settings.Secure.putInt(context.getContentResolver(),
				SCREENSAVER_ACTIVATE_ON_SLEEP, sleepEnable ? 1 : 0);
	}
	
	public static boolean activateOnSleep(Context context) {
		return McConvert.toBoolean(Settings.Secure.getInt(
				context.getContentResolver(), SCREENSAVER_ACTIVATE_ON_SLEEP, 0));
	}
	
	public static void setDream(Context context, String dreamName) {
		// Resolves the label to a service and passes on its package and class; nothing happens
		// when no installed dream has that label.
		ResolveInfo info = getDreamInfo(context, dreamName);
		if (info != null && info.serviceInfo != null) {
			setDream(info.serviceInfo.packageName, info.serviceInfo.name);
		}

	}
	
	public static void setDream(String packageName, String className) {
		setDream(new ComponentName(packageName, className));
	}
	
	public static void setDream(ComponentName cn) {
		// Without the dream manager there is no way to store the component, so the call is a
		// no-op.
		final Object iDreamManager = getDreamManager();
		if (iDreamManager == null) {
			return;
		}
		// The dream list is replaced by a one-element array holding only cn.
		ComponentName componentNames[] = new ComponentName[1];
		componentNames[0] = cn;
		// The ComponentName[] is wrapped in an Object[] so invoke passes it as the single array
		// argument instead of treating its elements as separate arguments.
		Object paraValues[] = new Object[1];
		paraValues[0] = componentNames;
		try {
			// Looked up by name and parameter type on the runtime class of the returned interface
			// object; if the method is absent, the exception is printed and nothing changes.
			Method methodSetComponent = iDreamManager.getClass().getMethod("setDreamComponents", ComponentName[].class);
			methodSetComponent.invoke(iDreamManager, paraValues);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first configured component is returned. Returns null if there is no dream manager,
	 * or the reflective call fails or returns no components.
	 */
	public static ComponentName getComponent() {
		final Object iDreamManager = getDreamManager();
		if (iDreamManager == null) {
			return null;
		}
		ComponentName componentNames[] = null;
		try {
			// Same reflective route as setDream, but reading the list instead of writing it.
			Method methodGetComponent = iDreamManager.getClass().getMethod("getDreamComponents");
			componentNames = (ComponentName[])methodGetComponent.invoke(iDreamManager);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (componentNames != null && componentNames.length > 0) {
			return componentNames[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Gets the binder registered under DREAM_SERVICE and turns it into an IDreamManager through
	 * Stub.asInterface, as generated AIDL clients do; returns null if any reflective step fails.
	 */
	private static Object getDreamManager() {
		Class<?> classIDreamManager = null;
		Class<?> classes[] = null;
		Class<?> classStub = null;
		Method   methodAsInterface = null;
		Object   iDreamManager = null;
		IBinder binder = ServiceManager.getService(DREAM_SERVICE);
		try {
			classIDreamManager = Class.forName("android.service.dreams.IDreamManager");
			classes = classIDreamManager.getDeclaredClasses();
			// Stub is looked up by name, whatever order the nested classes are declared in.
			classStub = Class.forName(classIDreamManager.getName() + "$Stub");
			methodAsInterface = classStub.getDeclaredMethod("asInterface", new Class[] { IBinder.class });
			methodAsInterface.setAccessible(true);
			// asInterface is static, so the receiver is null; a null binder makes it return null.
			iDreamManager = methodAsInterface.invoke(null, binder);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return iDreamManager;
	}

}
