package com.quanotra.cell.system;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quanotra.cell.device.indicator.McIndicator;
import com.quanotra.cell.file.McFile;
import com.quanotra.cell.file.MiFile;
import com.quanotra.cell.must.MiMust;
import com.quanotra.cell.util.McConvert;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class McShell implements MiMust {

    // Member === === === === === === === === === === === === ===
    public String mDefaultScreenCapturePath;
    public static Handler mHandler;

    private Context mContext = null;
    private static McIndicator mRinger = null;

    // Construct and Override === === === === === === === === === === === === ===
    public McShell(Context context) {
        mContext = context;

        mDefaultScreenCapturePath = new File(mContext.getCacheDir(), "screencap.jpg").getPath();

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public enum COMMAND {
        reboot,
        ring,
        wipe,
        screen,
        power,
        shutdown,
        notify,
        screencap,
        message,
        toast,
        dir,
        files,
        cp,
        copy,
        delete,
        remove,
        erase,
        rm,
        rename,
        ren,
        unknown;

        public static COMMAND get(String name) {
            COMMAND result = COMMAND.unknown;
            try {
                result = COMMAND.valueOf(name.trim().toLowerCase(Locale.getDefault()));
            } catch (IllegalArgumentException ex) {
            }
            return result;
        }
    }

    @Override
    public void build(String args, String settings) {
    }

    @Override
    public void build(String args, JSONObject jsonSettings) {
    }

    @Override
    public String get(String strQuery) {
        switch (COMMAND.get(strQuery)) {
            // Others
            case screencap: {
                screenCap(mDefaultScreenCapturePath);
                return mDefaultScreenCapturePath;
            }

            // Default
            default: {
                return new StringBuilder("Key : '").append(strQuery).append("' is not defined.").toString();
            }
        }
    }

    @Override
    public String get(Uri uriKey) {
        String key = null, value = null;

        if (uriKey == null)
            return null;

        List<String> paths = uriKey.getPathSegments();
        if (paths.size() > 1)
            key = paths.get(1);

        if (key != null) {
            String url = uriKey.toString();
            if (paths.size() > 2)
                value = url.substring(url.indexOf(paths.get(1), url.indexOf(paths.get(0)) + paths.get(0).length()) + paths.get(1).length());

            return get(key, value);
        }

        return get(key);
    }

    @Override
    public String get(String key, String action) {
        if (action == null)
            return get(key);

        JSONArray result = null;
        switch (COMMAND.get(key)) {

            // File operations
            case dir: case files: {
                result = getFiles(action);
                return result == null ? null : result.toString();
            }
        }

        return null;
    }

    @Override
    public void set(String command, String value) {
    }

    @Override
    public void set(String command, JSONObject jsonSettings) {
        switch (COMMAND.get(command)) {

            // Ring
            case ring: {
                ring(jsonSettings);
                return;
            }

            // Wipe device
            case wipe: {
                wipeData(jsonSettings);
                return;
            }

            // Power on/off
            case screen:
            case power: {
                screenOn(jsonSettings);
                return;
            }

            // Screen capture
            case screencap: {
                screenCap(jsonSettings); return;
            }

            // System operations
            case reboot: {
                McPower.reboot(mContext);
                return;
            }
            case shutdown: {
                McPower.powerOff(mContext);
                return;
            }

            // Show Toast
            case toast:
            case message: {
                showToast(jsonSettings);
                return;
            }

            // File operations
            case copy:
            case cp: {
                fileCopy(jsonSettings);
                return;
            }
            case rename:
            case ren: {
                fileRename(jsonSettings);
                return;
            }
            case delete:
            case remove:
            case erase:
            case rm: {
                fileRemove(jsonSettings);
                return;
            }

            default:
                break;
        }
    }

    /**
     * 取得路徑中所有檔案的資訊
     *
     * @param path 檔案路徑
     * @return 檔案資訊列表
     */
    private JSONArray getFiles(String path) {
        JSONArray jResult = new JSONArray();

        McFile file = new McFile(path);
        if (file.isDirectory()) {
            List<MiFile> files = file.getFiles();
            for (MiFile fileItem : files) {
                jResult.put(((McFile)fileItem).toJsonObject());
            }
            return jResult;
        }

        jResult.put(file.toJsonObject());
        return jResult;
    }

    private void ring(JSONObject jParams) {
        McPower.screenOn(mContext, true);

        jParams.optString("sound");

        final long playingTime = jParams.optLong("duration", 5000);
        final boolean isEnableVibration = jParams.optBoolean("enableVibration", true);

        final long[] pattern = { 0, 1000, 300 };
        if (mRinger == null) {
            final Context mContext = this.mContext;
            mRinger = new McIndicator(mContext);
        }

        mRinger.setLoopCount(-1);
        mRinger.setVibrateTime(pattern);
        mRinger.enableVibration(isEnableVibration);

        // Play now on the main thread, stop after the requested duration.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRinger.play();
            }
        });

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRinger.stop();
            }
        }, playingTime);
    }

    private void wipeData(JSONObject jParams) {
        final int WIPE_RESET_PROTECTION_DATA = 2;

        String data = jParams.optString("target");

        if (data != null)
            data = data.toLowerCase(Locale.getDefault());

        int flags = 0;
        if (data != null && data.contains("external_storage")) {
            flags |= DevicePolicyManager.WIPE_EXTERNAL_STORAGE;
        }

        if (data != null && data.contains("protection_data")) {
            flags |= WIPE_RESET_PROTECTION_DATA;
        }

        McDeviceAdmin admin = new McDeviceAdmin(mContext);
        admin.Wipe(flags);
    }

    private void screenCap(JSONObject jParams) {
        String fileName = jParams.optString("filename", mDefaultScreenCapturePath);

        screenCap(fileName);
    }

    public void fileCopy(JSONObject jParams) {
        String src = jParams.optString("source");
        McFile srcFile = new McFile(src);

        if (!srcFile.exists()) {
            return;
        }

        String dest = jParams.optString("target");
        srcFile.copy(new McFile(dest));
    }

    public void fileRename(JSONObject jParams) {
        String src = jParams.optString("source");
        McFile srcFile = new McFile(src);

        if (!srcFile.exists()) {
            return;
        }

        String dest = jParams.optString("target");

        srcFile.renameTo(dest);
    }

    public void fileRemove(JSONObject jParams) {
        String src = jParams.optString("target");
        McFile srcFile = new McFile(src);

        if (!srcFile.exists()) {
            return;
        }

        srcFile.delete();
    }

    /**
     * Capture the current screen.
     */
    public void screenCap() {
        screenCap(mDefaultScreenCapturePath);
    }

    /**
     * Return the default path of screen capture file.
     * @return The path of screen capture file.
     */
    public String getScreenCapPath() {
        return mDefaultScreenCapturePath;
    }

    /**
     * Capture the current screen.
     *
     * @param filePath The path of the screen capture file that will be saved to.
     */
    public void screenCap(String filePath) {
        try {
            String[] command = { "screencap", "-p", filePath };
            Runtime.getRuntime().exec(command).waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void screenOn(JSONObject jParams) {
        boolean state = McConvert.toBoolean(jParams.optString("state", "false"));
        McPower.screenOn(mContext, state);
    }

    private void showToast(JSONObject jParams) {
        String message = jParams.optString("message");
        String durationValue = jParams.optString("duration", "long");
        durationValue = durationValue.toLowerCase(Locale.getDefault());
        final int duration = (durationValue.isEmpty() || durationValue.equals("long") || durationValue.equals("1")) ?
                             Toast.LENGTH_LONG :
                             Toast.LENGTH_SHORT;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, duration).show();
            }
        });
    }
}
