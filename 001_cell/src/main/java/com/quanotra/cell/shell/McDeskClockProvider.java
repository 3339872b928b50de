/*
 * Reads, inserts and deletes alarm rows through the ContentResolver at the clock provider's alarm
 * URI. getAllAlerts queries every row and copies each one into an AlertInfo snapshot, and findId
 * builds on that list to match a row by its alert string. remove(long) then deletes that row by
 * _id. addAlert packs its arguments with getContentValues, which gets a new _id from getNewID as
 * one more than the current MAX(_id), and then inserts the row. The only state shared between
 * calls is the resolver taken from the context in the constructor.
 */
package com.quanotra.cell.shell;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class McDeskClockProvider {

    // Constants
    private static final String AUTHORITY = "content://com.android.deskclock";

    /**
     * Plain snapshot of one alarm row; its public fields are not kept in step with the provider
     * after construction.
     */
    public class AlertInfo {
        public long id;
        public int hour;
        public int minutes;
        public int daysOfWeek;
        public int alarmtime;
        public int enabled;
        public int vibrate;
        public String message;
        public String alert;

        /**
         * Reads whatever row the cursor is on, so the caller must have positioned it on a valid
         * row. Each column is looked up by name, so column order in the result does not matter,
         * and enabled and vibrate stay as the stored ints.
         */
        public AlertInfo(Cursor cursor) {
            id = cursor.getLong(cursor
                    .getColumnIndex(McDeskClockProvider.COL_ID));
            hour = cursor.getInt(cursor
                    .getColumnIndex(McDeskClockProvider.COL_HOUR));
            minutes = cursor.getInt(cursor
                    .getColumnIndex(McDeskClockProvider.COL_MINUTES));
            daysOfWeek = cursor.getInt(cursor
                    .getColumnIndex(McDeskClockProvider.COL_DAYS_OF_WEEK));
            alarmtime = cursor.getInt(cursor
                    .getColumnIndex(McDeskClockProvider.COL_ALARM_TIME));
            enabled = cursor.getInt(cursor
                    .getColumnIndex(McDeskClockProvider.COL_ENABLED));
            vibrate = cursor.getInt(cursor
                    .getColumnIndex(McDeskClockProvider.COL_VIBRATE));
            message = cursor.getString(cursor
                    .getColumnIndex(McDeskClockProvider.COL_MESSAGE));
            alert = cursor.getString(cursor
                    .getColumnIndex(McDeskClockProvider.COL_ALERT));
        }
    }

    // URIs
    private static final Uri CONTENT_DESK_CLOCK_URI = Uri.parse(String.format(
            "%s/%s", AUTHORITY, "alarm"));

    // DB Columns
    private static final String COL_ID = "_id";

    private static final String COL_HOUR = "hour";

    private static final String COL_MINUTES = "minutes";

    private static final String COL_DAYS_OF_WEEK = "daysofweek";

    private static final String COL_ALARM_TIME = "alarmtime";

    private static final String COL_ENABLED = "enabled";

    private static final String COL_VIBRATE = "vibrate";

    private static final String COL_MESSAGE = "message";

    private static final String COL_ALERT = "alert";

    // Private vars
    private ContentResolver mContentResolver;

    /**
     * The constructor.
     * 
     * @param context
     *            An application's context
     */
    public McDeskClockProvider(Context context) {
        mContentResolver = context.getContentResolver();
    }


    /**
     * Retrieve all alert list.
     * 
     * @return the alert list, or null if there are no alerts
     */
    public ArrayList<AlertInfo> getAllAlerts() {
        // A null projection asks for every column, which AlertInfo needs because it looks each one
        // up by name.
        Cursor cursor = mContentResolver.query(CONTENT_DESK_CLOCK_URI, null,
                null, null, null);

        // Stays null unless at least one row is read, so callers get null, never an empty list,
        // when there are no alarms.
        ArrayList<AlertInfo> alertList = null;

        // moveToFirst returns false on an empty result, so an empty table and a null cursor both
        // leave alertList null.
        if (cursor != null && cursor.moveToFirst()) {
            alertList = new ArrayList<AlertInfo>();
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row; moveToNext returns false after the last one.
            do {
                AlertInfo alertInfo = new AlertInfo(cursor);
                alertList.add(alertInfo);
            } while (cursor.moveToNext());
        }

        return alertList;
    }

    public void addAlert(String message, String alert, int hour, int minutes,
            int daysOfWeek, int alarmTime, boolean enabled, boolean vibrate) {
        ContentValues values = getContentValues(message, alert, hour, minutes,
                daysOfWeek, alarmTime, enabled, vibrate);

        if (values != null) {
            mContentResolver.insert(CONTENT_DESK_CLOCK_URI, values);
        }
    }

    public void removeAll() {
        // A null selection deletes every row at the alarm URI.
        mContentResolver.delete(CONTENT_DESK_CLOCK_URI, null, null);
    }

    public void remove(String name) {
        // Lower-casing first makes "ALL" or "All" match as well as "all".
        if (name.toLowerCase().equals("all"))
            removeAll();
        // findId gives -1 when no alert matches, and remove(long) treats -1 as nothing to delete.
        long id = findId(name);
        remove(id);
    }

    public void remove(long id) {
        // -1 is the not-found value that findId returns.
        if (id == -1)
            return;
        // Builds selection text such as "_id=5" for id 5, with %d writing the long as decimal
        // digits.
        String delete = String.format("%s=%d", COL_ID, id);
        mContentResolver.delete(CONTENT_DESK_CLOCK_URI, delete, null);
    }

    /**
     * Runs a fresh full query and scans it in order, returning the id of the first row whose alert
     * equals the argument exactly (case-sensitive), or -1. Rows with a null alert are skipped.
     */
    public long findId(String alert) {
        ArrayList<AlertInfo> alertList = getAllAlerts();

        if (alertList == null || alertList.isEmpty())
            return -1;

        for (AlertInfo alertInfo : alertList) {
            if (alertInfo.alert != null && alertInfo.alert.equals(alert))
                return alertInfo.id;
        }
        return -1;
    }

    /**
     * Build content values for alert table
     */
    private ContentValues getContentValues(String message, String alert,
            int hour, int minutes, int daysOfWeek, int alarmTime,
            boolean enabled, boolean vibrate) {
        ContentValues values = new ContentValues();
        // The id is set explicitly from getNewID instead of being left for the provider to assign.
        values.put(COL_ID, getNewID());
        values.put(COL_HOUR, hour);
        values.put(COL_MINUTES, minutes);
        values.put(COL_DAYS_OF_WEEK, daysOfWeek);
        values.put(COL_ALARM_TIME, alarmTime);
        // Booleans are stored as 1 or 0 ints, the same form AlertInfo reads back.
        values.put(COL_ENABLED, enabled ? 1 : 0);
        values.put(COL_VIBRATE, vibrate ? 1 : 0);
        values.put(COL_MESSAGE, message);
        values.put(COL_ALERT, alert);
        return values;
    }

    private long getNewID() {
        // The MAX(_id) projection yields one row with one column; if the highest stored _id is 41,
        // the new id is 42.
        Cursor cursor = mContentResolver.query(CONTENT_DESK_CLOCK_URI,
                new String[] {
                    "MAX(_id)"
                },
                null,
                null,
                null);
        cursor.moveToFirst();
        long id = cursor.getLong(0) + 1;
        return id;
    }
}
