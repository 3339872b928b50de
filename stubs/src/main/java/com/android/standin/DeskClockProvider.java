// Stand-in for the desk clock's alarm provider (content://com.android.deskclock/alarm), another app's
// provider that McDeskClockProvider lists and changes alarms in.
package com.android.standin;

public class DeskClockProvider extends TableProvider {
    public static final String AUTHORITY = "com.android.deskclock";

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE alarm (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER,"
                + " alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT)"
        };
    }
}
