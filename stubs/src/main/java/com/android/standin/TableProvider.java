// Stand-in base for the other apps' content providers that the code reads and writes (launcher,
// desk clock): one in-memory SQLite table, the last path segment of each URI naming it.
package com.android.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class TableProvider extends ContentProvider {
    protected SQLiteDatabase mDatabase;

    /** The CREATE TABLE statements of the provider's tables. */
    protected abstract String[] schema();

    @Override
    public boolean onCreate() {
        // Starts empty and keeps nothing past its process; the apps' own providers keep their rows
        // in a file.
        mDatabase = SQLiteDatabase.create(null);
        for (String sql : schema())
            mDatabase.execSQL(sql);
        return true;
    }

    protected String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert(table(uri), null, values);
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
