/*
 * Reads device memory figures from ActivityManager.MemoryInfo, and before Jelly Bean falls back to
 * reflection on the internal MemInfoReader for the total.
 */
package com.quanotra.cell.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.quanotra.cell.shell.McReflect;

public class McMemory {

	public static long getTotal(Context context) {
		long result;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			result = getMemoryInfo(context).totalMem;
		} else {
			// totalMem is not available before Jelly Bean, read it through the internal MemInfoReader
			McReflect re = new McReflect(context, "com.android.internal.util.MemInfoReader");
			// The reader is built with its no-argument constructor, and readMemInfo must run
			// before getTotalSize returns a filled value.
			re.generateInstance(new Class[0]);
			re.doMethod("readMemInfo");
			result = (Long)re.doMethod("getTotalSize");
		}
		return result;
	}

	public static long getAvailable(Context context){
		return getMemoryInfo(context).availMem;
	}

	public static boolean isLow(Context context) {
		return getMemoryInfo(context).lowMemory;
	}

    /**
     * Each call fills a fresh snapshot, so getAvailable and isLow may see different moments.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
