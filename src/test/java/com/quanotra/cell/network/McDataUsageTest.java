package com.quanotra.cell.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.net.NetworkStatsHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McDataUsageTest {
    private static final long HOUR = 3600000L;

    @Test
    public void historyFiguresAndAppTrafficComeFromPlatformStatistics() {
        // One-hour buckets: the two records land in two buckets.
        NetworkStatsHistory history = new NetworkStatsHistory(HOUR);
        history.recordData(0, HOUR, 1000, 500);
        history.recordData(HOUR, 2 * HOUR, 200, 100);
        assertEquals(2, McDataUsage.size(history));
        // 1000 + 500 + 200 + 100 = 1800: rx and tx together.
        assertEquals(1800, McDataUsage.getTotalBytes(history));
        assertEquals(0, McDataUsage.getStart(history));
        // The end is the end of the last bucket, 2 * HOUR.
        assertEquals(2 * HOUR, McDataUsage.getEnd(history));
        // HOUR + 1 falls inside the second bucket, index 1.
        assertEquals(1, McDataUsage.getIndexBefore(history, HOUR + 1));

        // no such app: nothing used
        assertEquals(0, McDataUsage.getTrafficRx(RuntimeEnvironment.getApplication(), "no such app"));
        // the host has no network statistics service: neutral answers, no exception
        McDataUsage usage = new McDataUsage(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        assertNull(usage.getHistoryForNetwork());
        // size gives 0 for the history returned here, with no exception.
        assertEquals(0, McDataUsage.size(usage.getHistoryForUid(1000, McDataUsage.SET_DEFAULT)));
    }
}
