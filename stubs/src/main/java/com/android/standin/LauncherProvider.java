// Stand-in for the launcher's favourites provider (content://com.android.launcher2.settings/favorites),
// another app's provider that McLauncherProvider lays the home screen out in.
package com.android.standin;

public class LauncherProvider extends TableProvider {
    public static final String AUTHORITY = "com.android.launcher2.settings";

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
                + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
                + " appWidgetId INTEGER NOT NULL DEFAULT -1, isShortcut INTEGER, iconType INTEGER, iconPackage TEXT,"
                + " iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER, handler TEXT)"
        };
    }
}
