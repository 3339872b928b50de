package com.quanotra.cell.system;

import android.os.Environment;
import android.os.StatFs;

@SuppressWarnings("unused")
public class McStorage {
    private static final StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    private static final StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

    public static long getInternalTotal() {
        return (long) internalStatFs.getBlockCount() * internalStatFs.getBlockSize();
    }

    public static long getInternalFree() {
        internalStatFs.restat(Environment.getDataDirectory().getAbsolutePath());
        return (long) internalStatFs.getAvailableBlocks() * internalStatFs.getBlockSize();
    }

    public static long getExternalTotal() {
        return (long) externalStatFs.getBlockCount() * externalStatFs.getBlockSize();
    }

    public static long getExternalFree() {
        externalStatFs.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (long) externalStatFs.getAvailableBlocks() * externalStatFs.getBlockSize();
    }
}
