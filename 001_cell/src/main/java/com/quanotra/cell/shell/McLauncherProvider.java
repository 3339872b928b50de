/*
 * Edits a launcher's home screen by reading and writing rows of its favorites content provider,
 * and can restart the launcher process. getAllShortcut loads every row into ShortcutInfo
 * snapshots, and exists, findId and the add methods build on that list. addAppShortcut,
 * addOnHotseat and addWidget first resolve the component, retrying with the canonical package
 * name. They then look for a row already at the target slot: the same component is left in place,
 * while any other row is deleted before the new row is inserted with an _id one above the current
 * maximum. restart force-stops the launcher package by reflection and starts its activity again,
 * and hideApp and showApp send package broadcasts.
 */
package com.quanotra.cell.shell;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class McLauncherProvider {

    // Constants
    private static final String AUTHORITY = "content://com.android.launcher2.settings";

    private static final String ACTION_APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE = 
            "com.android.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE";

    private static final String PACKAGE_NAME = "com.android.launcher";

    private static final String CLASS_NAME = "com.android.launcher2.Launcher";

    /**
     * Snapshot of one favorites row; its fields mirror the columns and are not updated afterwards.
     */
    public class ShortcutInfo
    {
        public long id;
        public String title;
        public String intent;
        public int itemType;
        public int iconType;
        public byte[] icon;
        public String iconPackage;
        public String iconResource;
        public int container;
        public int screen;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public String uri;
        public int displayMode;
        public int appWidgetId;
        public int isShortcut;

        /**
         * Reads the cursor's current row by column name, so the cursor must be positioned on a row
         * and the query must return every column read here. icon holds the raw blob bytes.
         */
        public ShortcutInfo(Cursor cursor)
        {
            id = cursor.getLong(cursor.getColumnIndex(McLauncherProvider.COL_ID));
            appWidgetId = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_WIDGET_ID));
            intent = cursor.getString(cursor.getColumnIndex(McLauncherProvider.COL_INTENT));
            title = cursor.getString(cursor.getColumnIndex(McLauncherProvider.COL_TITLE));
            uri = cursor.getString(cursor.getColumnIndex(McLauncherProvider.COL_URI));
            itemType = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_ITEM_TYPE));
            iconType = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_ICON_TYPE));
            iconPackage = cursor.getString(cursor.getColumnIndex(McLauncherProvider.COL_ICON_PACKAGE));
            iconResource = cursor.getString(cursor.getColumnIndex(McLauncherProvider.COL_ICON_RESOURCE));
            icon = cursor.getBlob(cursor.getColumnIndex(McLauncherProvider.COL_ICON));
            container = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_CONTAINER));
            screen = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_SCREEN));
            cellX = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_CELL_X));
            cellY = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_CELL_Y));
            spanX = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_SPAN_X));
            spanY = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_SPAN_Y));
            isShortcut = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_IS_SHORTCUT));
            displayMode = cursor.getInt(cursor.getColumnIndex(McLauncherProvider.COL_DISPLAY_MODE));
        }
    }

    // URIs
    private static final Uri CONTENT_APPWIDGET_FAVORITES_URI = Uri.parse(String.format("%s/%s", AUTHORITY, "favorites"));
    private static final Uri CONTENT_APPWIDGET_RESET_URI = Uri.parse(String.format("%s/%s", AUTHORITY, "appWidgetReset"));

    // DB Columns
    private static final String COL_ID = "_id";

    private static final String COL_TITLE = "title";

    private static final String COL_INTENT = "intent";

    private static final String COL_ITEM_TYPE = "itemType";

    private static final String COL_ICON_TYPE = "iconType";

    private static final String COL_ICON = "icon";

    private static final String COL_ICON_PACKAGE = "iconPackage";

    private static final String COL_ICON_RESOURCE = "iconResource";

    private static final String COL_CONTAINER = "container";

    private static final String COL_SCREEN = "screen";

    private static final String COL_CELL_X = "cellX";

    private static final String COL_CELL_Y = "cellY";

    private static final String COL_SPAN_X = "spanX";

    private static final String COL_SPAN_Y = "spanY";

    private static final String COL_URI = "uri";

    private static final String COL_DISPLAY_MODE = "displayMode";

    private static final String COL_WIDGET_ID = "appWidgetId";

    private static final String COL_IS_SHORTCUT = "isShortcut";
    
    /**
     * Written only for widget rows, by getWidgetContentValues.
     */
    private static final String COL_HANDLER= "handler";

    // itemType
    private static final int ITEM_TYPE_APPLICATION = 0;

    private static final int ITEM_TYPE_SHORTCUT = 1;

    private static final int ITEM_TYPE_FOLDER = 2;

    private static final int ITEM_TYPE_LIVE_FOLDER = 3;

    private static final int ITEM_TYPE_WIDGET = 4;
    
    private static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
    
    private static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
    
    private static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;

    // iconType
    private static final int ICON_TYPE_RESOURCE = 0;

    private static final int ICON_TYPE_BITMAP = 1;

    private static final String ICON_PACKAGE = "iconPackage";

    private static final String ICON_RESOURCE = "iconResource";

    /**
     * Container value written for desktop rows; exists compares it against each stored row's
     * container.
     */
    private static final int CONTAINER_DESKTOP = -100;
    
    private static final int CONTAINER_HOTSEAT = -101;

    private static final int APPWIDGET_HOST_ID = 1024;

    /**
     * Broadcast actions that hideApp and showApp send with a package: data URI.
     */
    public static String ACTION_HIDE_PACKAGE = "com.android.launcher.action.HIDE_PACKAGE";

    public static String ACTION_SHOW_PACKAGE = "com.android.launcher.action.SHOW_PACKAGE";

    // Private vars
    private PackageManager mPackageManager;

    private ContentResolver mContentResolver;

    private final AppWidgetManager mAppWidgetManager;

    /**
     * Static, so each new instance replaces the context that restart and the process lookups use
     * in every instance.
     */
    private static Context mContext;

    /**
     * The constructor.
     * 
     * @param context An application's context
     */
    public McLauncherProvider(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mContentResolver = context.getContentResolver();
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }
    
    /**
     * Retrieve all shortcut list.
     * 
     * @return shortcut list
     */
    public ArrayList<ShortcutInfo> getAllShortcut() {
        // A null projection loads all columns, which ShortcutInfo needs because it reads each one
        // by name.
        Cursor cursor = mContentResolver.query(CONTENT_APPWIDGET_FAVORITES_URI,  null, null, null, null);

        // Stays null, not empty, when the query returns no rows.
        ArrayList<ShortcutInfo> shortcutList = null;

        if (cursor != null && cursor.moveToFirst()) {
            shortcutList = new ArrayList<ShortcutInfo>();
            do {
                ShortcutInfo shortcutInfo = new ShortcutInfo(cursor);
                shortcutList.add(shortcutInfo);
            } while (cursor.moveToNext());
        }

        // Closed only after every row has been copied into ShortcutInfo objects, so the returned
        // list does not depend on the cursor.
        cursor.close();

        return shortcutList;
    }

    /**
     * A row matches only when container, screen, cellX and cellY all agree, and the first match is
     * returned, or null. Spans are not considered, so a larger item that covers this cell from
     * another origin is not found.
     */
    public ShortcutInfo exists(int container, int screen, int cellX, int cellY) {
        ArrayList<ShortcutInfo> shortcutList = getAllShortcut();

        if (shortcutList == null)
            return null;

        for (ShortcutInfo shortcutInfo : shortcutList) {
            if (shortcutInfo.container == container
                    && shortcutInfo.screen == screen
                    && shortcutInfo.cellX == cellX
                    && shortcutInfo.cellY == cellY)
                return shortcutInfo;
        }
        return null;
    }

    public void addAppShortcut(String packageName, String className, String title, int screen, int cellX, int cellY) {
        // Null values mean the activity could not be resolved under either package name, and
        // nothing is written.
        ContentValues values = getAppContentValues(CONTAINER_DESKTOP, packageName, className, title, screen, cellX, cellY);
        if (values != null) {
            ShortcutInfo info = exists(CONTAINER_DESKTOP, screen, cellX, cellY);
            if (info != null && info.id >= 0) {
                ComponentName newcn = new ComponentName(packageName, className);
                // The same component already sits in this cell, so returning avoids a duplicate
                // row.
                if (isSameApp(info, newcn)) {
                    return;
                }
                // not the same, remove the old shortcut.
                remove(info.id);
            }
            // Inserted after any delete, so the slot ends up holding only the new row.
            mContentResolver.insert(CONTENT_APPWIDGET_FAVORITES_URI, values);
        }
    }
    
    /**
     * Hotseat rows use pos for both screen and cellX with cellY 0, and exists is queried with the
     * same values so a later add at pos finds the earlier entry; for example, pos 2 stores screen
     * 2, cellX 2, cellY 0.
     */
    public void addOnHotseat(String packageName, String className, String title, int pos) {
        ContentValues values = getAppContentValues(CONTAINER_HOTSEAT, packageName, className, title, pos, pos, 0);
        if (values != null) {
            ShortcutInfo info = exists(CONTAINER_HOTSEAT, pos, pos, 0);
            if (info != null && info.id >= 0) {
                ComponentName newcn = new ComponentName(packageName, className);
                if (isSameApp(info, newcn)) {
                    return;
                }
                // not the same, remove the old shortcut.
                remove(info.id);
            }
            mContentResolver.insert(CONTENT_APPWIDGET_FAVORITES_URI, values);
        }    
    }

    public void addWidget(String packageName, String className, int screen, int cellX, int cellY, int spanX, int spanY) {
        if (packageName == null || className == null)
            return;
        
        ComponentName cn = new ComponentName(packageName, className);
        try {
            // getReceiverInfo throws when no receiver with this component is installed; it is used
            // only as an existence check, and its result is discarded.
            mPackageManager.getReceiverInfo(cn, 0);
        } catch (Exception e) {
            // Change to use canonical package.
            String[] canonicalPackage = mPackageManager.currentToCanonicalPackageNames(new String[] {
                packageName
            });
            cn = new ComponentName(canonicalPackage[0], className);
            try {
                mPackageManager.getReceiverInfo(cn, 0);
            } catch (Exception e1) {
                return;
            }
        }

        ShortcutInfo info = exists(CONTAINER_DESKTOP, screen, cellX, cellY);
        if (info != null && info.id >= 0) {
            // The comparison uses the package name as passed in, while cn may now hold the
            // canonical package.
            ComponentName newcn = new ComponentName(packageName, className);
            if (isSameApp(info, newcn)) {
                return;
            }
            // not the same, remove previous shortcut.
            remove(info.id);
        }

        ContentValues values = getWidgetContentValues(cn, screen, cellX, cellY, spanX, spanY);
        mContentResolver.insert(CONTENT_APPWIDGET_FAVORITES_URI, values);
    }

    private ContentValues getWidgetContentValues(ComponentName cn, int screen, int cellX, int cellY, int spanX, int spanY) {
        ContentValues values = new ContentValues();
        // The widget row stores a MAIN/LAUNCHER intent aimed at the receiver component, written as
        // a URI string by toUri(0) so isSameApp can parse it back.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        values.put(COL_ID, getNewID());
        values.put(COL_INTENT, intent.toUri(0));
        values.put(COL_CONTAINER, CONTAINER_DESKTOP);
        // Marked as a widget item with the caller's spans; no appWidgetId column is written.
        values.put(COL_ITEM_TYPE, ITEM_TYPE_WIDGET);
        values.put(COL_SCREEN, screen);
        values.put(COL_CELL_X, cellX);
        values.put(COL_CELL_Y, cellY);
        values.put(COL_SPAN_X, spanX);
        values.put(COL_SPAN_Y, spanY);
        values.put(COL_HANDLER, "com.must.service.must");

        return values;
    }

    public void removeAll() {
        // A null selection deletes every favorites row.
        mContentResolver.delete(CONTENT_APPWIDGET_FAVORITES_URI, null, null);
    }

    public void remove(String name) {
        // Lower-casing first makes any capitalisation of "all" match.
        if (name.toLowerCase().equals("all"))
            removeAll();
        long id = findId(name);
        remove(id);
    }

    public void remove(long id) {
        if (id == -1)
            return;
        // The id is bound through a ? placeholder as a string argument instead of being written
        // into the selection text.
        String where = COL_ID + "=?";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };

        mContentResolver.delete(CONTENT_APPWIDGET_FAVORITES_URI, where, selectionArgs);
    }

    /**
     * For each row in order, checks the title for an exact match and then the intent URI for a
     * substring match, returning the first id that hits. For example, a package name matches any
     * shortcut whose intent names that package. Returns -1 when nothing matches or there are no
     * rows.
     */
    public long findId(String name) {
        ArrayList<ShortcutInfo> shortcutList = getAllShortcut();

        if (shortcutList == null || shortcutList.isEmpty())
            return -1;

        for (ShortcutInfo shortcutInfo : shortcutList) {
            if (shortcutInfo.title != null && shortcutInfo.title.equals(name))
                return shortcutInfo.id;
            if (shortcutInfo.intent != null && shortcutInfo.intent.contains(name))
                return shortcutInfo.id;
        }
        return -1;
    }

    /**
     * Build content values for row
     * 
     * @return the content values, or null if the activity is not found
     */
    private ContentValues getAppContentValues(int container, String packageName, String className, String title,
            int screen, int cellX, int cellY) {
        ContentValues values = new ContentValues();

        ComponentName cn = new ComponentName(packageName, className);
        // Null when the activity is missing under both the given and the canonical package, which
        // makes the caller skip the insert.
        ActivityInfo ai = getActivityInfo(cn);

        if (ai == null) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        values.put(COL_ID, getNewID());
        values.put(COL_CONTAINER, container);
        values.put(COL_ITEM_TYPE, ITEM_TYPE_SHORTCUT);
        values.put(COL_INTENT, intent.toUri(0));
        // A null or empty title falls back to the activity's label as loaded by PackageManager.
        if (title == null || title.isEmpty()) {
            values.put(COL_TITLE,  ai.loadLabel(mPackageManager).toString());
        } else 
            values.put(COL_TITLE, title);
        values.put(COL_SCREEN, screen);
        values.put(COL_CELL_X, cellX);
        values.put(COL_CELL_Y, cellY);
        // App shortcuts always occupy one cell.
        values.put(COL_SPAN_X, 1);
        values.put(COL_SPAN_Y, 1);
        values.put(COL_DISPLAY_MODE, 0);
        // The icon is stored as a resource reference (the activity's package plus getIconResource)
        // rather than as bitmap bytes.
        values.put(COL_ICON_TYPE, ICON_TYPE_RESOURCE);
        values.put(COL_ICON_PACKAGE, ai.packageName);
        values.put(COL_ICON_RESOURCE, ai.getIconResource());

        return values;
    }

    private ActivityInfo getActivityInfo(ComponentName cn) {
        ActivityInfo ai = null;
        try {
            ai = mPackageManager.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Retries with the package's canonical name and the same class name.
            String[] canonicalPackage = mPackageManager.currentToCanonicalPackageNames(new String[] {
                cn.getPackageName()
            });
            cn = new ComponentName(canonicalPackage[0], cn.getClassName());
            try {
                ai = mPackageManager.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only printed; returning null makes getAppContentValues return
                // null.
                e.printStackTrace();
                return null;
            }
        }

        return ai;
    }

    private long getNewID() {
        // The MAX(_id) projection yields one row with one column; if the highest _id is 57, the
        // new id is 58.
        Cursor cursor = mContentResolver.query(CONTENT_APPWIDGET_FAVORITES_URI,  new String[] {
            "MAX(_id)"
        },
                null,
                null,
                null);
        cursor.moveToFirst();
        long id = cursor.getLong(0) + 1;
        cursor.close();
        return id;
    }

    public void restart() {
        // Restarts only if a process named like PACKAGE_NAME, ignoring case, is running; otherwise
        // nothing happens.
        int pid = getProcessId();
        if (pid == -1)
            return;
        // The package is stopped first, then the launcher activity is started by package and class
        // name.
        forceStop(PACKAGE_NAME);
        McApplication.startActivity(mContext, PACKAGE_NAME, CLASS_NAME);
    }

    private int getProcessId() {
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

        for (int i = 0; i < pids.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = pids.get(i);

            // Matched on process name, compared without regard to case.
            if (info.processName.equalsIgnoreCase(PACKAGE_NAME))
                return info.pid;
        }
        return -1;
    }

    private void forceStop(String pkgName) {
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Method method;
        try {
            // forceStopPackage is not part of the public ActivityManager API, so it is looked up
            // by reflection on the concrete class and made accessible. The catch blocks only
            // print, so restart goes on to start the activity even if this call fails.
            method = am.getClass().getDeclaredMethod("forceStopPackage", String.class);

            method.setAccessible(true);
            method.invoke(am, pkgName);
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }

    /**
     * Send broadcast to hide app's icon from launcher.
     * 
     * @param context
     * @param packageName
     * 
     */
    public static void hideApp(Context context, String packageName) {
        // Returns without sending when the context is null or the package name is null or empty.
        if (context == null
                || packageName == null
                || packageName.isEmpty())
            return;

        // The data URI has the form package:<name>, for example package:com.example.app.
        Intent intent = new Intent(ACTION_HIDE_PACKAGE,
                Uri.parse(String.format("package:%s", packageName)));

        McContext.sendBroadcastAsUser(context, intent);
    }

    /**
     * Send broadcast to show app's icon from launcher.
     * 
     * @param context
     * @param packageName
     * 
     */
    public static void showApp(Context context, String packageName) {
        if (context == null
                || packageName == null
                || packageName.isEmpty())
            return;

        Intent intent = new Intent(ACTION_SHOW_PACKAGE,
                 Uri.parse(String.format("package:%s", packageName)));

        McContext.sendBroadcastAsUser(context, intent);
    }
    
    public static boolean isSameApp(ShortcutInfo info, ComponentName newcn) {
        try {
            // The stored intent is parsed back from its URI string. A row with no intent or whose
            // intent has no component is not the same app.
            if (info.intent == null)
                return false;
            Intent intent = Intent.parseUri(info.intent, 0);
            ComponentName cn = intent.getComponent();
            return newcn.equals(cn);
        } catch (URISyntaxException e) {
            // A malformed stored intent string is printed and treated as a different app, so the
            // add methods delete that row and insert their own.
            e.printStackTrace();
            return false; 
        } 
    }
}
