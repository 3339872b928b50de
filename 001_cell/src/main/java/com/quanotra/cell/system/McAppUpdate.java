package com.quanotra.cell.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.quanotra.cell.file.McFile;
import com.quanotra.cell.file.McHttpFile;
import com.quanotra.cell.file.MiFile;
import com.quanotra.cell.io.McReservedPartition;
import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.shell.McApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update settings backed by secure settings. The check_update key downloads and installs the
 * packages listed at the host URL.
 */
public class McAppUpdate extends McMustObject {
    
    private static final String TAG = McAppUpdate.class.getSimpleName();
    private static final TYPE mType = TYPE.mdm;
    private static final String mName = "AppUpdate";
    private McSettingsSecure mSettings;
    
    public final static String KEY_HOST_URL = "app_update.host";
    public final static String KEY_RESPONSE_URL = "app_update.response";
    public final static String KEY_APP_HOST_URL = "app_update.host_url";
    public final static String KEY_FORCE_UPDATE = "app_update.force.update";
    public final static String KEY_FORCE_DOWNLOAD = "app_update.force.download";
    public final static String KEY_ACCEPT_MOBILE_DATA = "app_update.accept_mobile_data";
    public final static String KEY_CHECK_AT = "system_update.check_at";
    
    public McAppUpdate(Context context) {
        super(context, mType, mName);

        mSettings = new McSettingsSecure(mContext);
    }

    /**
     * Constant names are lower case because lookup lower-cases the key first.
     */
    public enum KEY {
        check_update,
        host_url,
        response_url,
        min_battery,
        max_battery,
        ota_path,
        force_to_download,
        force_to_update,
        accept_mobile_data,
        check_at,
        unknown;

        public static KEY get(String key) {
            try {
                return valueOf(key.toLowerCase(Locale.getDefault()));
            }
            catch(IllegalArgumentException e) {
                return unknown;
            }
        }

        public static boolean isKey(String key) {
            if ( get(key) != unknown )
                return true;
            return false;
        };
    }
    @Override
    protected boolean isKey(String key) {
        return KEY.isKey(key);
    }

    /**
     * min_battery, max_battery and ota_path are stored under the key exactly as passed. Keys that
     * differ only in case therefore land in different settings.
     */
    @Override
    public void set(String key, String value) {
        switch (KEY.get(key)) {
        case check_update:
            checkUpdate(value);
            break;
        case host_url:
            mSettings.set(KEY_APP_HOST_URL, value);
            break;
        case response_url:
            break;
        case force_to_download:
            mSettings.set(KEY_FORCE_DOWNLOAD, value);
            break;
        case force_to_update:
            mSettings.set(KEY_FORCE_UPDATE, value);
            break;
        case accept_mobile_data:
            mSettings.set(KEY_ACCEPT_MOBILE_DATA, value);
            break;
        case check_at:
            mSettings.set(KEY_CHECK_AT, value);
            break;
        case min_battery:
        case max_battery:
        case ota_path:
            mSettings.set(key, value);
            break;
        default:
            break;
        }
    }

    /**
     * Only these five keys can be read back. Everything else returns null, including keys that set
     * stores.
     */
    @Override
    public String get(String key) {        
        switch (KEY.get(key)) {
        case host_url:
            return mSettings.get(KEY_APP_HOST_URL);
        case force_to_download:
            return mSettings.get(KEY_FORCE_DOWNLOAD);
        case force_to_update:
            return mSettings.get(KEY_FORCE_UPDATE);
        case accept_mobile_data:
            return mSettings.get(KEY_ACCEPT_MOBILE_DATA);
        case check_at:
            return mSettings.get(KEY_CHECK_AT);
        default:
            return null;
        }
    }

    @Override
    public void build(String key, String value) {                
    }

    /**
     * Reads a JSON array from the host URL and processes each entry in turn. A missing fileInfo,
     * appInfo or option object throws JSONException, which ends the whole loop, not just that
     * entry.
     */
    public void checkUpdate(String value) {
        
        PackageManager pm = mContext.getPackageManager();

        String hostURL = getAppHostUrl();
        
        if ( hostURL == null || hostURL.isEmpty() ) return;
        
        try {
            McHttpFile downloadedFile;
            McFile installedFile;
            
            McHttpFile appInfoFile = new McHttpFile(hostURL);

            if ( appInfoFile.exists() == false ) return;

            String appsInfoJson = new String(appInfoFile.getBytes());
            JSONArray jsonArray = new JSONArray(appsInfoJson);
            
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject appInfo = jsonArray.getJSONObject(i);

                JSONObject fileInfo = appInfo.getJSONObject("fileInfo"); {
                    String downloadFileName = fileInfo.getString("fileName");
                    String downloadFileUrl = fileInfo.getString("fileUrl");
                    long downloadFileChecksum = fileInfo.getLong("checksum");

                    // A fileUrl that is not absolute is ignored, and fileName is resolved next to
                    // the info file. For example, host/dir/app.info with x.apk gives
                    // host/dir/x.apk.
                    if ( downloadFileUrl == null || downloadFileUrl.startsWith("http") == false ) {
                        int pos = hostURL.lastIndexOf("/");
                        downloadFileUrl = String.format("%s/%s", hostURL.substring(0, pos), downloadFileName);
                    }
                    
                    JSONObject app = appInfo.getJSONObject("appInfo"); {
                        String packageName = app.optString("packageName");
                        // A missing versionCode reads as 0. The check below then always skips a
                        // package that is already installed.
                        int version = app.optInt("versionCode");
                        boolean unInstallFirst = app.optBoolean("uninstallFirst", false);
                        boolean keepData = app.optBoolean("keepData", false);
                        
                        downloadedFile = new McHttpFile(downloadFileUrl);
                        String localFile = Environment.getExternalStorageDirectory() + "/Download/" + downloadFileName;
                        downloadedFile.saveAs(localFile);
                        installedFile = new McFile(localFile);
                        long localFileChecksum = installedFile.crc32();
                        // The CRC32 of the saved file must equal the listed checksum, or the file
                        // is deleted and the entry skipped.
                        if ( downloadFileChecksum != localFileChecksum ) {
                            Log.d(TAG, "Downloaded File Checksum Error");
                            installedFile.delete();
                            continue;
                        }
                        
                        PackageInfo packageInfo = null;
                        try {
                            // A package that is not installed leaves packageInfo null. It is then
                            // installed and logged with old version -1.
                            packageInfo = pm.getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // An equal version is skipped as well, so only strictly newer versions are
                        // installed.
                        if (packageInfo != null && version <= packageInfo.versionCode) {
                            Log.d(TAG, "The downloaded package is not higer version. It'll be ignored.");
                            installedFile.delete();
                            continue;
                        }
                        
                        if (unInstallFirst) McApplication.uninstallSilently(packageName, keepData);
                        McApplication.installSilently(localFile);
                        if (packageInfo == null) {
                            addUpdateHistory(packageName, -1, version);
                        }
                        else {
                            addUpdateHistory(packageName, packageInfo.versionCode, version);
                        }
                        Log.d(TAG, String.format("The package(%s - %d) has been installed or updated.", packageName, version));

                        // 移動apk檔案至指定位置
                        MiFile apkFile = null;
                        // How saveTo is resolved: an existing directory gets a file of the same
                        // name inside it. A missing path ending in / is created as a directory and
                        // used as the target. A missing path ending in .apk gets its parent
                        // created. Any other missing path searches the reserved apps folder for a
                        // file of the same name, and there is no copy if none is found.
                        JSONObject option = appInfo.getJSONObject("option"); {
                            String savePath = option.optString("saveTo");
                            
                            apkFile = new McFile(savePath);
                            if ( apkFile.exists() ) {
                                if ( apkFile.isDirectory() ) {
                                    apkFile = new McFile(apkFile, downloadFileName);
                                }
                            }
                            else {
                                if ( savePath.endsWith("/") ) {
                                    apkFile.mkdir();
                                }
                                else if ( savePath.endsWith(".apk") ) {
                                    MiFile parent = apkFile.getParentFile();
                                    if ( parent.exists() == false ) {
                                        parent.mkdir();
                                    }
                                } else {
                                    apkFile = findFile(
                                            new McFile(McReservedPartition.getDirectory() + "/apps"),
                                            downloadFileName);
                                }
                            }
                        } // option end

                        if ( apkFile != null) {
                            installedFile.copyTo(apkFile);
                        }
                        
                        // The downloaded file is always removed once this entry is processed.
                        installedFile.delete();
                    } // app end
                } // fileInfor end
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * recursion search the file in a folder
     * @param folder 
     * @param fileName
     * @return MiFile
     */
    private MiFile findFile(MiFile folder, String fileName) {
        MiFile foundFile = null;
        
        if (folder.exists() && folder.isDirectory()) {
            List<MiFile> fileList = folder.getFiles();
            Iterator<MiFile> files = fileList.iterator();
            
            while(files.hasNext()) {
                MiFile file = files.next();
                
                if (file.isDirectory() == true) {
                    foundFile = findFile(file, fileName);
                    if (foundFile != null) {
                        break;
                    }
                    continue;
                }
                
                if (file.getName().equals(fileName) == true) {
                    foundFile = file;
                    break;
                }
            }
        }
        
        return foundFile;
    }

    /**
     * 取得app.info的url
     * @return string
     */
    public String getAppHostUrl() {
        String hostURL = mSettings.get(KEY_APP_HOST_URL);
        
        if ( hostURL == null || hostURL.isEmpty() ) {
            McSettingsSecure settings = new McSettingsSecure(mContext);
            hostURL = settings.get("must://device/remote_update_uri_host");

            if (hostURL != null && hostURL.equals("http://app-update-bucket.example")) {
                hostURL = "http://app-update-bucket.example/1/0908/1_04/app.info";
            } 
            else {
                return null;
            }
        }
        
        if ( (hostURL != null) & (hostURL.isEmpty() == false) ) {
            Log.d(TAG, "App update host URL :" + hostURL );
        }
        else {
            Log.d(TAG, "App update host URL is not defined.");
        }
        
        return hostURL;
    }
    
    /**
     * 取得上次檢查app更新的時間
     * @return string
     */
    public String getCheckAt() {
        return mSettings.get(KEY_CHECK_AT);
    }
    
    /**
     * 取得上次檢查app更新所間隔的時間
     * @return long
     */
    public long getCheckInterval() {
        String value = mSettings.get(KEY_CHECK_AT);
        
        if (value != null && value.isEmpty() == false) {
            return Long.parseLong(value);
        }
        
        return -1;
    }
    
    /**
     * 取得上次檢查app更新的時間
     * @return date
     */
    public Date getCheckDate() {        
        String value = mSettings.get(KEY_CHECK_AT);
        
        try {
            SimpleDateFormat df = new SimpleDateFormat();
            return df.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 紀錄app更新歷史
     * @return void
     */    
    private void addUpdateHistory(String packageName, int oldVersion, int newVersion) {
        PrintWriter pw = null;
        try {
            File historyFile = new File(McReservedPartition.getDirectory(), "apps/update.log");
            if ( historyFile.exists() == false ) {
                File pfile = historyFile.getParentFile();
                if ( pfile.exists() == false ) {
                    pfile.mkdirs();
                }
                historyFile.createNewFile();
            }
            
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String curDate = simpleDateFormat.format(new Date());
            pw = new PrintWriter(new BufferedWriter(new FileWriter(historyFile, true)));
            if ( oldVersion == -1 ) {
                pw.printf("%s [Installed] %s(%d)", curDate, packageName, newVersion);
            }
            else {
                pw.printf("%s [Updated] %s(%d->%d)", curDate, packageName, oldVersion, newVersion);
            }
            pw.println();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if ( pw != null ) pw.close();
        }
    }
}
