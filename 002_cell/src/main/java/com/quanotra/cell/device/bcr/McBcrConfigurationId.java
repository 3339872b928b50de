/*
 * Picks a McDci implementation for the attached reader by reflection. mSetBcr maps reader ids to
 * classes and is tried in insertion order, while mIdSet maps reader names to ids. Ids whose
 * instance fails to build or reports not ready go into mNoDciList so that the fallback scan skips
 * them, and the list is emptied at the end of each scan. clearExceptID trims mSetBcr down to one
 * id, which limits what later calls can try.
 */
package com.quanotra.cell.device.bcr;

import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.bcr.dci.McDci;
import com.quanotra.cell.device.bcr.dci.zebra.DciZebraSdl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class McBcrConfigurationId {
	private static final String TAG = McBcrConfigurationId.class.getSimpleName();

	public static final LinkedHashMap<String, Class> mSetBcr = new LinkedHashMap<String, Class>() {
		{
			put("24", DciZebraSdl.class);
		}
	};

	public static final LinkedHashMap<String, String> mIdSet = new LinkedHashMap<String, String>() {
		{
			put("cr8000", "20");
			put("n5600", "21");
			put("opticon", "10");
		}
	};
	private static ArrayList<String> mNoDciList = new ArrayList<String>();

	public static String getId(String bcrName) {
		return mIdSet.get(bcrName);
	}

	/**
	 * Tries the class registered for id first and falls back to a scan of all classes. An id
	 * missing from mSetBcr gives a null class and falls straight back. For example, "21" from
	 * mIdSet has no class, so the scan tries "24".
	 */
	public static McDci getNewInstance(Context context, String id) {
		McDci dci = getNewInstance(context, mSetBcr.get(id));
		if (dci == null || !dci.isReady()) {
			mNoDciList.add(id);
			dci = getNewInstance(context);
		}
		return dci;
	}

	public static McDci getNewInstance(Context context) {
		Iterator iterator = mSetBcr.entrySet().iterator();
		McDci dci = null;
		while (iterator.hasNext() && dci == null) {
			Map.Entry<String, Class> pairs = (Map.Entry<String, Class>) iterator.next();
			String key = pairs.getKey();
			if (mNoDciList.contains(key)) {
				continue;
			}
			dci = getNewInstance(context, pairs.getValue());
			final String[] strDci = pairs.getValue().getName().split("\\.");
			if( strDci != null && strDci.length > 0 ){
				Log.d(TAG, "Finish to detect BCR with:" + strDci[strDci.length-1]);
			}else{
				Log.d(TAG, "Finish to detect BCR with:" + pairs.getValue().getName());
			}

			// The continue goes back to the loop test, and because dci is now non-null the loop
			// ends with this ready instance.
			if (dci != null && dci.isReady())
				continue;
			mNoDciList.add(key);
			dci = null;
		}
		mNoDciList.clear(); // clear all fail BCR's key
		// Returns null when no class produced a ready reader.
		return (dci != null && dci.isReady()) ? dci : null;
	}

	/**
	 * getConstructor finds only a public constructor that takes a Context. Any reflective failure
	 * is printed and gives null, and an exception thrown by the constructor arrives wrapped as
	 * InvocationTargetException. A class that is not a McDci still throws ClassCastException.
	 */
	private static McDci getNewInstance(Context context, Class c) {
		if (c == null)
			return null;
		try {
			Constructor<?> constructor = c.getConstructor(new Class[] { Context.class });
			constructor.setAccessible(true);
			McDci dci = (McDci) constructor.newInstance(context);
			return dci;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keys are collected first and removed afterwards, so the map is not changed while it is being
	 * iterated. An id that is not in the map empties it completely.
	 */
	public static void clearExceptID(String id) {
		Iterator iterator = mSetBcr.entrySet().iterator();
		ArrayList<String> keys = new ArrayList<String>();
		while (iterator.hasNext()) {
			Map.Entry<String, Class> pairs = (Map.Entry<String, Class>) iterator.next();
			String key = pairs.getKey();
			if (key.equals(id)) {
				continue;
			}
			keys.add(key);
		}
		for (String key : keys) {
			mSetBcr.remove(key);
		}
	}

}
