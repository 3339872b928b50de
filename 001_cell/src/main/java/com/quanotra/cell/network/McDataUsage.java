package com.quanotra.cell.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.quanotra.cell.shell.McApplication;

import java.lang.reflect.Method;

/**
 * Reads per-network and per-app traffic counters through hidden platform classes reached by
 * reflection, so every accessor catches all exceptions and returns a neutral value (null or 0)
 * instead of throwing.
 */
public class McDataUsage {
    private static final String NETWORK_STATS_SERVICE = "netstats";
    private static final String TEST_SUBSCRIBER_PROP = "test.subscriberid";

    public static final int SET_DEFAULT = 0;
    public static final int SET_FOREGROUND = 1;

    public static final int FIELD_ACTIVE_TIME = 1;
    public static final int FIELD_RX_BYTES = 2;
    public static final int FIELD_RX_PACKETS = 4;
    public static final int FIELD_TX_BYTES = 8;
    public static final int FIELD_TX_PACKETS = 16;
    public static final int FIELD_OPERATIONS = 32;

    private Context mContext;

    private Object mStatsService; // android.net.INetworkStatsService
    private Object mStatsSession; // android.net.INetworkStatsSession
    private NetworkTemplate mTemplate;

    public McDataUsage(Context context, int networkType) {
        mContext = context;
        initObject(networkType);
    }

    /**
     * Any reflection failure leaves the service, session or template null; later queries then fail
     * inside their own catch and return null.
     */
    private void initObject(int networkType) {
        try {
            Class<?> statsServiceStubClass = Class.forName("android.net.INetworkStatsService$Stub");
            Method asInterfaceMethod = statsServiceStubClass.getMethod("asInterface",IBinder.class);
            mStatsService = asInterfaceMethod.invoke(null, (IBinder) ServiceManager.getService(NETWORK_STATS_SERVICE));

            Class<?> statsServiceClass = Class.forName("android.net.INetworkStatsService");
            Method openSessionMethod = statsServiceClass.getMethod("openSession");
            mStatsSession = openSessionMethod.invoke(mStatsService);

            // Network types as defined in android.net.ConnectivityManager
            switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                mTemplate = NetworkTemplate.buildTemplateWifiWildcard();
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // The subscriber id may be null if the lookup fails; the template is still built
                // with that value.
                mTemplate = NetworkTemplate.buildTemplateMobileAll(getActiveSubscriberId(mContext));
                break;
                // Do not support Bluetooth and Dummy.
            case ConnectivityManager.TYPE_ETHERNET:
                mTemplate = NetworkTemplate.buildTemplateEthernet();
                break;
            // For an unlisted type mTemplate stays null, so history queries run with a null
            // template.
            default:
                // The other network type is not support.
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public NetworkTemplate getTemplate() {
        return mTemplate;
    }

    /**
     * The set argument is expected to be SET_DEFAULT or SET_FOREGROUND; the result is a
     * NetworkStatsHistory, or null on any failure.
     */
    public Object /*return NetworkStatsHistory*/ getHistoryForUid(int uid, int set) {
        try {
            Class<?> statsSessionClass = Class.forName("android.net.INetworkStatsSession");
            Method getHistoryForUidMethod = statsSessionClass.getMethod(
                    "getHistoryForUid", NetworkTemplate.class, int.class, int.class,
                    int.class, int.class);

            // The trailing 0 and 10 are passed through as the remaining int arguments of
            // getHistoryForUid; the two ints before them are the uid and set.
            Object history = getHistoryForUidMethod.invoke(mStatsSession, mTemplate, uid, set, 0, 10);
            return history;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public Object /*return NetworkStatsHistory*/ getHistoryForNetwork() {
        try {
            Class<?> statsSessionClass = Class.forName("android.net.INetworkStatsSession");
            Method getHistoryForNetworkMethod = statsSessionClass.getMethod(
                    "getHistoryForNetwork", NetworkTemplate.class, int.class);
            // The trailing 10 is passed as the int argument of getHistoryForNetwork.
            Object history = getHistoryForNetworkMethod.invoke(mStatsSession, mTemplate, 10);
            return history;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * An unreadable history reports size 0, so loops over it simply do not run.
     */
    public static int size(Object statsHistory) {
        try {
            Method sizeMethod = statsHistoryMethod("size");

            return (Integer) sizeMethod.invoke(statsHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns 0 on failure, which is also a valid index, so callers cannot tell an error from the
     * first bucket.
     */
    public static int getIndexBefore(Object statsHistory, long time) {
        try {
            Method getIndexBeforeMethod = statsHistoryMethod(
                    "getIndexBefore", long.class);

            return (Integer) getIndexBeforeMethod.invoke(statsHistory, time);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static int getIndexAfter(Object statsHistory, long time) {
        try {
            Method getIndexAfterMethod = statsHistoryMethod(
                    "getIndexAfter", long.class);

            return (Integer) getIndexAfterMethod.invoke(statsHistory, time);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * A failure yields 0, the same as a start time of zero.
     */
    public static long getStart(Object statsHistory) {
        try {
            Method getStartMethod = statsHistoryMethod("getStart");

            return (Long) getStartMethod.invoke(statsHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static long getEnd(Object statsHistory) {
        try {
            Method getEndMethod = statsHistoryMethod("getEnd");

            return (Long) getEndMethod.invoke(statsHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * On failure null is returned rather than the recycle entry passed in.
     */
    public static NetworkStats.Entry getValues(Object statsHistory, int i, NetworkStats.Entry recycle) {
        try {
            Method getValuesMethod = statsHistoryMethod(
                    "getValues", int.class, NetworkStats.Entry.class);
            return (NetworkStats.Entry) getValuesMethod.invoke(statsHistory, i, recycle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static NetworkStats.Entry getValues(Object statsHistory, int start, int end, NetworkStats.Entry recycle) {
        try {
            Method getValuesMethod = statsHistoryMethod(
                    "getValues", int.class, int.class, NetworkStats.Entry.class);
            return (NetworkStats.Entry) getValuesMethod.invoke(statsHistory, start, end, recycle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static long getTotalBytes(Object statsHistory) {
        try {
            Method getTotalBytesMethod = statsHistoryMethod("getTotalBytes");

            return (Long) getTotalBytesMethod.invoke(statsHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * The app is looked up by label; if no ApplicationInfo is found the result is 0.
     */
    public static long getTrafficRx(Context context, String appLabel) {
        return getTrafficRx(new McApplication(context, appLabel).getApplicationInfo());
    }

    public static long getTrafficRx(ApplicationInfo appInfo) {
        if (appInfo == null)
            return 0;

        return getTrafficRx(appInfo.uid);
    }

    /**
     * The value comes straight from TrafficStats, which can report a negative value when the
     * counter is unsupported.
     */
    public static long getTrafficRx(int appUid) {
        return TrafficStats.getUidRxBytes(appUid);
    }

    public static long getTrafficTx(Context context, String appLabel) {
        return getTrafficTx(new McApplication(context, appLabel).getApplicationInfo());
    }

    public static long getTrafficTx(ApplicationInfo appInfo) {
        if (appInfo == null)
            return 0;

        return getTrafficTx(appInfo.uid);
    }

    public static long getTrafficTx(int appUid) {
        return TrafficStats.getUidTxBytes(appUid);
    }

    /**
     * The system property, when set, overrides the real subscriber id; otherwise the real id is
     * the default.
     */
    private static String getActiveSubscriberId(Context context) {
        try {
            Method fromMethod = TelephonyManager.class.getMethod("from", Context.class);
            TelephonyManager tele = (TelephonyManager) fromMethod.invoke(null, context);

            final String actualSubscriberId = tele.getSubscriberId();
            return SystemProperties.get(TEST_SUBSCRIBER_PROP, actualSubscriberId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the class or method cannot be found; the callers' invoke then fails and
     * their catch supplies the fallback value.
     */
    private static Method statsHistoryMethod(String methodName, Class<?>... parameterTypes) {
        try {
            Class<?> statsHistoryClass = Class.forName("android.net.NetworkStatsHistory");

            return statsHistoryClass.getMethod(methodName, parameterTypes);
        } catch (Exception ex) {
            // do nothing
        }
        return null;
    }
}
