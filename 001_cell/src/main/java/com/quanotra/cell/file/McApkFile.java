/*
 * Reads an APK on disk through PackageManager.getPackageArchiveInfo, with permission data
 * requested, and exposes its label, icon, version and package name. The archive is parsed once in
 * the constructor. If parsing yields null, every getter returns null instead of throwing.
 */
package com.quanotra.cell.file;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;

public class McApkFile extends McFile {

    PackageManager
            mPackageManager;
    PackageInfo
            mPackageInfo;

    public McApkFile(final Context context, final String filepath) {
        super(filepath);
        // load file
        mPackageManager = context.getPackageManager();
        // The only read of the archive; every getter reuses this result.
        mPackageInfo = mPackageManager
                .getPackageArchiveInfo(filepath, PackageManager.GET_PERMISSIONS);
    }

    public String getLabel() {
        // The label is resolved through the package manager, which can return a string resource
        // instead of the raw name.
        return mPackageInfo == null
                ? null
                : mPackageInfo.applicationInfo
                .loadLabel(mPackageManager).toString();
    }

    public Drawable getIcon() {
        return mPackageInfo == null
                ? null
                : mPackageInfo.applicationInfo.loadIcon(mPackageManager);
    }

    /**
     * Boxed to Integer so that null can stand for an archive that could not be read.
     */
    public Integer getVersionCode() {
        return mPackageInfo == null
                ? null
                : Integer.valueOf(mPackageInfo.versionCode);
    }

    public String getVersionName() {
        return mPackageInfo == null
                ? null
                : mPackageInfo.versionName;
    }

    public String getPackageName() {
        return mPackageInfo == null
                ? null
                : mPackageInfo.packageName;
    }

    /**
     * Holds the permissions the archive declares, not the ones it requests, and can be null even
     * for a parsed archive.
     */
    public PermissionInfo[] getPermissions() {
        return mPackageInfo == null
                ? null
                : mPackageInfo.permissions;
    }
}
