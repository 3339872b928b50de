// Stand-in for the browser's settings provider (content://com.android.browser.home/settings/<category>[/<key>]),
// another app's provider that McBrowser reads and writes: a query of a key answers one row whose first
// column is the value; an update of a category stores each of its values under its key.
package com.android.standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class BrowserHomeProvider extends TableProvider {
    public static final String AUTHORITY = "com.android.browser.home";

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE settings (category TEXT, key TEXT, value, PRIMARY KEY (category, key))"
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        return mDatabase.rawQuery("SELECT value FROM settings WHERE category = ? AND key = ?",
                new String[] { path.get(1), path.get(2) });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String category = uri.getPathSegments().get(1);
        for (String key : values.keySet()) {
            ContentValues row = new ContentValues();
            row.put("category", category);
            row.put("key", key);
            Object value = values.get(key);
            if (value instanceof Boolean)
                row.put("value", (Boolean) value ? 1 : 0);
            else
                row.put("value", value == null ? null : value.toString());
            mDatabase.insertWithOnConflict("settings", null, row, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        }
        return values.size();
    }
}
