// Stand-in for the Android port's (aSmack) org.jivesoftware.smack.SmackAndroid, over Smack 3.2.1.
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Prepares Smack for use in an app; Smack 3.2.1 sets itself up on first use, so there is only
 * the one instance to hand out.
 */
public class SmackAndroid {
    private static SmackAndroid sInstance;

    private SmackAndroid(Context context) {
        // Loads SmackConfiguration (META-INF/smack-config.xml and its providers) now rather than
        // on the first connection.
        SmackConfiguration.getVersion();
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid(context);
        }
        return sInstance;
    }
}
