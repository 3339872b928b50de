/*
 * Reads and writes display settings by name. set(String,String) maps a case-insensitive key to a
 * Settings.System write, the WallpaperManager or McDream, and several settings accept two alias
 * keys. get(String) returns one value as a string or, for a null key, a JSON object holding every
 * key whose value is non-empty. Brightness is exchanged as a percentage and converted to and from
 * the raw setting using the system's configured minimum and maximum. Read-only keys such as
 * resolution and density come from DisplayMetrics, and build only embeds the wallpaper file.
 */
package com.quanotra.cell.system;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quanotra.cell.must.McMust;
import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McTime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class McDisplay extends McMustObject {
	private final static TYPE mType = TYPE.system;
	private final static String mName = "Display";
	
	/**
	 * Codes 0 and 1 are the values Settings.System uses for manual and automatic brightness mode;
	 * unknown covers any other stored code.
	 */
	public enum BRIGHTNESS_MODE {
		manual(0), automatic(1), unknown(-1);
		int mMode;
		
		private BRIGHTNESS_MODE(int mode) {
			mMode = mode;
		}
		
		public static BRIGHTNESS_MODE get(int mode) {
			if(mode == 0)
				return manual;
			else if(mode == 1)
				return automatic;
			else
				return unknown;
		}
		
		/**
		 * Exact names are tried first; anything else, such as "true" or "off", goes through
		 * McConvert.toBoolean, so this path never yields unknown.
		 */
		public static BRIGHTNESS_MODE get(String sMode) {
			try {
				return valueOf(sMode);
			} catch(IllegalArgumentException e) {
				return (McConvert.toBoolean(sMode)) ? automatic : manual;
			}
		}
		
		public int toInt() {
			return mMode;
		}
	}
	
	/**
	 * Each constant carries the scale written to Settings.System.FONT_SCALE; unknown uses 0 to
	 * mark a scale outside the table.
	 */
	public enum FONT_SIZE {
		small(0.85f), normal(1.00f), large(1.15f), huge(1.30f), unknown(0);
		float mFontScale;
		
		private FONT_SIZE(float scale) {mFontScale = scale;}
		
		public float toFloat() {return mFontScale;}
		
		public static FONT_SIZE get(String key) {
			try {
				return valueOf(key);
			} catch(IllegalArgumentException e) {
				return unknown;
			}
		}
		
		/**
		 * Uses exact float equality, so a stored scale of 1.1 maps to unknown and get(KEY) then
		 * reports the raw number.
		 */
		public static FONT_SIZE get(float scale) {
			return (scale == 0.85f) ? small
					: (scale == 1) ? normal
					: (scale == 1.15f) ? large
					: (scale == 1.3f) ? huge : unknown;
		}
	}
	
	/**
	 * The last two names are the Settings.System entries read and written for the lock screen
	 * wallpaper path and effect flag.
	 */
	public final static String
	HIDE_ROTATION_LOCK_TOGGLE_FOR_ACCESSIBILITY = "hide_rotation_lock_toggle_for_accessibility",
	SETTINGS_SCREENLOCK_WALLPAPER_PATH = "screenlock.wallpaper.path",
	SETTINGS_SCREENLOCK_WALLPAPER_EFFECT = "screenlock.wallpaper.effect";
	
	/**
	 * Keys from resolution onward, and hdmi_mirror_screen, have no case in set, so setting them
	 * does nothing.
	 */
	public enum KEY {
		brightness,
		automatic_brightness,
		brightness_mode,
		dream,
		screen_saver,
		sleep,
		screen_off_timeout,
		auto_rotation,
		auto_rotate_screen,
		font_size,
		wallpaper,
		screenlock_wallpaper,
		screenlock_wallpaper_effect,
		lockscreen_wallpaper,
		lockscreen_wallpaper_effect,
		live_wallpaper,
		hdmi_mirror_screen,
		
		resolution,
		width_pixels,
		height_pixels,
		density,
		screen_size,
		
		unknown;
		
		public static KEY get(String key) {
			try {
				return valueOf(key.toLowerCase());
			} catch(IllegalArgumentException e) {
				return unknown;
			}
		}
		
		public static boolean isKey(String key) {
			return (get(key) != unknown) ? true : false;
		}
	}

	public McDisplay(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {return KEY.isKey(key);}

	@Override
	public void set(String key, String value) {
		switch(KEY.get(key)) {
		case brightness:
			// The value is a percentage mapped onto the raw range; for example 50 with a range of
			// 10 to 255 gives 10 + 0.5 * 245 = 132.5, rounded to 133.
			int percent = getBrightnessPercentage(McConvert.toFloat(value));
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, percent);
			
			break;
			
		case brightness_mode:
		case automatic_brightness:
			// Accepts "manual" or "automatic" by exact name, or a boolean-style value where true
			// selects automatic.
			BRIGHTNESS_MODE bMode = BRIGHTNESS_MODE.get(value);
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, bMode.toInt());
			
			break;
			
		case dream:
		case screen_saver:
			McDream.setDream(mContext, value);
			
			break;
			
		case sleep:
		case screen_off_timeout:
			// "off" becomes -1; other values are converted by McTime.toLong.
			long off_timeout = getTime(value);
			Settings.System.putLong(mContext.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, off_timeout);
			
			break;
			
		case auto_rotate_screen:
		case auto_rotation:
			Settings.System.putInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, McConvert.toBoolean(value) ? 1 : 0);
			
			break;
			
		case font_size:
			FONT_SIZE fontSize = FONT_SIZE.get(value);
			// A named size uses its table scale; otherwise the value must parse as a float, or
			// Float.parseFloat throws NumberFormatException.
			float fontScale = (fontSize != FONT_SIZE.unknown) ? FONT_SIZE.get(value).toFloat() : Float.parseFloat(value);
			Settings.System.putFloat(mContext.getContentResolver(),
					Settings.System.FONT_SCALE, fontScale);
			
			break;

		case wallpaper:
			// The path is resolved once, then used both to apply the wallpaper and to embed the
			// file under the same key.
			String path = McMust.getActualPath(value);
			
			setWallpaper(path);
			
			embedFile(key, path, "wallpaper");
			
			break;
			
		case screenlock_wallpaper:
		case lockscreen_wallpaper:
			// The value is stored as given, without the path resolution the wallpaper key applies.
			Settings.System.putString(mContext.getContentResolver(), SETTINGS_SCREENLOCK_WALLPAPER_PATH, value);
			
			break;
			
		case screenlock_wallpaper_effect:
		case lockscreen_wallpaper_effect:
			Settings.System.putInt(mContext.getContentResolver(), SETTINGS_SCREENLOCK_WALLPAPER_EFFECT, McConvert.toBoolean(value) ? 1 : 0);
			
			break;
			
		case live_wallpaper: setLiveWallpaper(value); break;
		}
	}
	
	private long getTime(String value) {
		// The comparison ignores case, so "OFF" also gives -1.
		if(value.toLowerCase().equals("off"))
			return -1;
		
		return McTime.toLong(value);
	}

	@Override
	public void build(String sKey, String sValue) {
		switch(KEY.get(sKey)) {
		case wallpaper:
			String path = McMust.getActualPath(sValue);
			
			embedFile(sKey, path, "wallpaper");
			
			break;
		}
	}

	/**
	 * Returns null for keys with no readable value; get(String) with a null key then leaves those
	 * keys out of its JSON.
	 */
	private String get(KEY key) {
		switch(key) {
		case brightness: return "" + getCurrentBrightnessPercent();
			
		case brightness_mode:
		case automatic_brightness: return getCurBrightnessMode().name();
		
		case dream: return null;
		case screen_saver: return null;
		
		case sleep: return "" + getScreenOffTimeout();
		case screen_off_timeout: return "" + getScreenOffTimeout();
		
		case auto_rotation:
		case auto_rotate_screen: return String.valueOf(isAutoRotate());
		
		case font_size: {
			// An unset scale defaults to 1.0, which reports as normal.
			float scale = Settings.System.getFloat(mContext.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
			FONT_SIZE size = FONT_SIZE.get(scale);
			return (size != FONT_SIZE.unknown) ? size.name() : String.valueOf(scale);
		}
		
		case wallpaper: return null;
		
		case screenlock_wallpaper:
		case lockscreen_wallpaper:
				return Settings.System.getString(mContext.getContentResolver(), SETTINGS_SCREENLOCK_WALLPAPER_PATH);
		
		case screenlock_wallpaper_effect:
		case lockscreen_wallpaper_effect:
				// A missing effect entry defaults to 1, so it reads as "true".
				return String.valueOf(Settings.System.getInt(mContext.getContentResolver(),
						SETTINGS_SCREENLOCK_WALLPAPER_EFFECT, 1) == 1);
			
		case live_wallpaper: return null;
		case hdmi_mirror_screen: return null;
		
		// For example, a 1080 by 1920 screen gives "1080 x 1920".
		case resolution: return String.format("%d x %d", getWidthPixcel(), getHeightPixcel());
		case width_pixels: return String.format("%d", getWidthPixcel());
		case height_pixels: return String.format("%d", getHeightPixcel());
		case density: return String.format("%d", getDensity());
		case screen_size: return String.format("%.1f", getScreenInch());
			
		}
		
		return null;
	}

	public void setWallpaper(String path) {
		WallpaperManager wpm = WallpaperManager.getInstance(mContext);
		File file = new File(path);
		// A path that does not exist is skipped without an error; otherwise the stream is closed
		// once the wallpaper has been set.
		if(file.exists()) {
			try {
				InputStream is = com.quanotra.cell.ui.util.McConvert.toInputStream(mContext, new File(path));
				wpm.setStream(is); is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void setWallpaperFromDefaults(String name) {
		//set default wallpaper, these are drawable resources in the launcher package
		BitmapDrawable bitmap = null;
		Resources res = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			res = pm.getResourcesForApplication("com.android.launcher");
			int id = res.getIdentifier(name, "drawable", "com.android.launcher");
			bitmap = (BitmapDrawable)res.getDrawable(id);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch(Resources.NotFoundException e) {
			name = String.format("wallpaper_%02d", McConvert.toInt(name));
			int id = res.getIdentifier(name, "drawable", "com.android.launcher");
			bitmap = (BitmapDrawable)res.getDrawable(id);
		}
		
		if(bitmap != null) {
			WallpaperManager wm = WallpaperManager.getInstance(mContext);
			try {
				wm.setBitmap(bitmap.getBitmap());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setLiveWallpaper(String label) {
		PackageManager pm = mContext.getPackageManager();
		
		List<ResolveInfo> list = pm.queryIntentServices(
				new Intent("android.service.wallpaper.WallpaperService"), PackageManager.GET_META_DATA);
		// The first wallpaper service whose label equals the given text is applied; if none
		// matches, nothing changes.
		for(ResolveInfo info : list) {
			if(info.loadLabel(pm).equals(label)) {
				setLiveWallpaper(info.serviceInfo.packageName, info.serviceInfo.name);
				break;
			}
		}
	}
	
	/**
	 * Sets the live wallpaper component through the hidden IWallpaperManager service.
	 */
	public void setLiveWallpaper(String packageName, String clsName) {
		WallpaperManager wpm = WallpaperManager.getInstance(mContext);
		
		try {
			// Both methods are looked up by reflection: getIWallpaperManager on the manager, then
			// setWallpaperComponent on the service object it returns.
			Method methodGetIWallpaperManger = wpm.getClass().getMethod("getIWallpaperManager", new Class[]{});
			Object serviceWallaper = methodGetIWallpaperManger.invoke(wpm, new Object[]{});
			Method methodSetWallpaperComponent = serviceWallaper.getClass()
					.getMethod("setWallpaperComponent", new Class[]{ComponentName.class});
			
			ComponentName componentName = new ComponentName(packageName, clsName); 
			methodSetWallpaperComponent.invoke(serviceWallaper, new Object[]{componentName});
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String get(String key) {
		// A non-null key returns a single value; a null key builds the JSON of every key instead.
		if(key != null)
			return get(KEY.get(key));
		
		JSONObject jsonValue = new JSONObject();
		
		for(KEY k : KEY.values()) {
			String value = get(k);
			
			// Keys whose value is null or empty are left out of the JSON.
			if(value == null || value.isEmpty()) continue;
			
			try {
				jsonValue.put(k.name(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonValue.toString();
	}
	
	private DisplayMetrics getDisplayMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}
	
	public int getWidthPixcel() {
		return getDisplayMetrics().widthPixels;
	}
	
	public int getHeightPixcel() {
		return getDisplayMetrics().heightPixels;
	}
	
	public int getDensity() {
		return getDisplayMetrics().densityDpi;
	}
	
	public double getScreenInch() {
		// Metrics come from the default display here, not from the resources used by
		// getDisplayMetrics.
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The diagonal in inches; for example 1080/400 = 2.7 and 1920/400 = 4.8 give sqrt(7.29 +
		// 23.04), about 5.5.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		return Math.sqrt(x+y);
	}
	
	private boolean isAutoRotate() {
		// An unset rotation setting defaults to 1, so it reads as enabled.
		if(Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) > 0)
			return true;
		else
			return false;
	}
	
	private long getScreenOffTimeout() {
		return Settings.System.getLong(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}
	
	private BRIGHTNESS_MODE getCurBrightnessMode() {
		// An unset mode reads as manual.
		int sysMode = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, BRIGHTNESS_MODE.manual.toInt());
		return BRIGHTNESS_MODE.get(sysMode);
	}
	
	private int getCurrentBrightnessPercent() {
		int minimum = getMinimumScreenBrightnessSetting();
		int maximum = getMaximumScreenBrightnessSetting();
		
		int current = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 50);
		
		// Inverse of getBrightnessPercentage; for example a raw value of 133 in a range of 10 to
		// 255 gives 123 * 100 / 245 = 50.2, rounded to 50.
		int percent = Math.round((float)(current - minimum) * 100 / (float)(maximum - minimum));
		
		return percent;
	}
	
	/**
	 * Transfer percentage into brightness index.
	 * @param percentage: Brightness percentage.
	 * @return Brightness index.
	 */
	public int getBrightnessPercentage(float percentage) {
		int minimum = getMinimumScreenBrightnessSetting();
		int maximum = getMaximumScreenBrightnessSetting();
		
		// 0 maps to the minimum and 100 to the maximum; values outside 0 to 100 are not clamped.
		int current = Math.round((float)minimum + percentage / 100 * (maximum - minimum));
		
		return current;
	}
	
	/**** get maximum screen brightness define by system ****/
	public int getMaximumScreenBrightnessSetting() {
		// 255 is used when the platform defines no maximum resource.
		int nMaxBrightness = 255;
	    try {
	        Resources system = Resources.getSystem();
	        int resId = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
	        if (resId != 0)
	            nMaxBrightness = system.getInteger(resId);
	    } catch (Resources.NotFoundException e) {
	    	return nMaxBrightness;
	    }
	    return nMaxBrightness;
	}
	
	/**** get minimum screen brightness define by system ****/
	public int getMinimumScreenBrightnessSetting() {
	    int nMinBrightness = 0;
	    try {
	        Resources system = Resources.getSystem();
	        int resId = system.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
	        // When the minimum resource is absent, the dim level is used instead, and 0 is used if
	        // neither exists.
	        if (resId == 0) {
	            resId = system.getIdentifier("config_screenBrightnessDim", "integer", "android");
	        }
	        if (resId != 0)
	            nMinBrightness = system.getInteger(resId);
	    } catch (Resources.NotFoundException e) {
	    	return nMinBrightness;
	    }
	    return nMinBrightness;
	}
}
