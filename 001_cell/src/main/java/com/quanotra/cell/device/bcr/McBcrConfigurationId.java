/*
 * Picks and builds the McDCI driver for the attached barcode reader. mIdSet maps a reader name to
 * an id, and mSetBcr maps that id to a driver class. getNewInstance builds a class through its
 * public Context constructor and keeps the result only if isReady reports true. If a requested id
 * fails, that id is recorded in mNoDciList and the remaining classes are tried in insertion order
 * 20, 21, 10, 24. clearExceptID prunes the shared static map, so later detection can only find the
 * one reader left.
 */
package com.quanotra.cell.device.bcr;

import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.bcr.dci.DciCr8000;
import com.quanotra.cell.device.bcr.dci.DciN5600;
import com.quanotra.cell.device.bcr.dci.DciOpticon;
import com.quanotra.cell.device.bcr.dci.DciSE4710;
import com.quanotra.cell.device.bcr.dci.McDCI;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class McBcrConfigurationId
{

    private static final String TAG = McBcrConfigurationId.class.getSimpleName();

    @SuppressWarnings("rawtypes")
    public static final LinkedHashMap<String, Class> mSetBcr = new LinkedHashMap<String, Class>()
    {
        {
            put("20", DciCr8000.class);
            put("21", DciN5600.class);
            put("10", DciOpticon.class);
            put("24", DciSE4710.class);
        }
    };

    public static final LinkedHashMap<String, String> mIdSet = new LinkedHashMap<String, String>()
    {
        {
            put("cr8000", "20");
            put("n5600", "21");
            put("opticon", "10");
            put(DciSE4710.NAME, "24");
        }
    };

    /**
     * Ids tried and found not ready during one detection pass, so the loop skips them; emptied at
     * the end of each full pass.
     */
    private static ArrayList<String> mNoDciList = new ArrayList<String>();

    /**
     * Returns null for a name not in mIdSet.
     */
    public static String getId(String bcr)
    {
        return mIdSet.get(bcr);
    }

    @SuppressWarnings("rawtypes")
    public static McDCI getNewInstance(Context activity, String ID)
    {
        // An id missing from mSetBcr yields a null class, which the private overload turns into
        // null, so an unknown id also falls back to full detection.
        McDCI dci = getNewInstance(activity, (Class) mSetBcr.get(ID));
        if(dci == null || !dci.isReady())
        {
            mNoDciList.add(ID);
            return getNewInstance(activity);
        }
        return dci;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static McDCI getNewInstance(Context activity)
    {
        McDCI dci = null;
        Iterator iter = mSetBcr.entrySet().iterator();
        // Stops at the first ready driver. For example, if 20 fails and 21 is ready, DciN5600 is
        // returned and classes 10 and 24 are never built.
        while(iter.hasNext() && dci == null)
        {
            Map.Entry pairs = (Map.Entry) iter.next();
            String key = (String) pairs.getKey();
            if(mNoDciList.contains(key))
                continue;
            dci = getNewInstance(activity, (Class)pairs.getValue());
            String[] strDci = ((Class) pairs.getValue()).getName().split("\\.");
            if(strDci != null && strDci.length > 0)
            {
                Log.d(TAG, "Finish to detect BCR with:" + strDci[strDci.length - 1]);
            }
            else
            {
                Log.d(TAG, "Finish to detect BCR with:" + ((Class)pairs.getValue()).getName());
            }
            if(dci == null || !dci.isReady())
            {
                mNoDciList.add(key);
                dci = null;
            }
        }
        // Cleared so the next call retries every id, including ones that failed this time.
        mNoDciList.clear();
        return dci != null && dci.isReady() ? dci : null;
    }

    @SuppressWarnings("rawtypes")
    private static McDCI getNewInstance(Context activity, Class dci_instance)
    {
        if(dci_instance == null)
            return null;
        try
        {
            // getConstructor finds only public constructors. Any reflective failure is printed and
            // turned into null, which callers treat like a driver that is not ready.
            Constructor constructor = dci_instance.getConstructor(Context.class);
            constructor.setAccessible(true);
            return (McDCI) constructor.newInstance(activity);
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public static void clearExceptID(String ID)
    {
        // Keys are collected first and removed afterwards, because removing entries while
        // iterating the map's entry set would throw ConcurrentModificationException. For example,
        // clearExceptID("21") leaves only DciN5600, and an id not in the map empties it.
        Iterator iter = mSetBcr.entrySet().iterator();
        ArrayList<String> keyStr = new ArrayList<String>();
        while(iter.hasNext())
        {
            Map.Entry pairs = (Map.Entry) iter.next();
            String key = (String) pairs.getKey();
            if(!key.equals(ID))
                keyStr.add(key);
        }
        for(String str : keyStr)
        {
            mSetBcr.remove(str);
        }
    }//clearExceptID
}
