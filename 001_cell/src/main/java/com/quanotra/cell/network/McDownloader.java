package com.quanotra.cell.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Base for downloaders that start over when connectivity returns. Subclasses implement start() and
 * cancel() and must unregister mReceiver once they are done.
 */
public abstract class McDownloader {
    private static final String TAG = McDownloader.class.getSimpleName();

    // for start with default download timeout.
    public static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Result codes are not in numeric order by name; compare them by constant only.
     */
    public static final int RESULT_DOWNLOAD_FINISHED = 1000;
    public static final int RESULT_URL_ERROR = 1001;
    public static final int RESULT_WRONG_PATH = 1003;
    public static final int RESULT_CONNECTION_ERROR = 1002;
    public static final int RESULT_FILE_NOT_FOUND = 1004;
    public static final int RESULT_FILE_MAKE_ERROR = 1006;
    public static final int RESULT_NO_NETWORK = 1005;
    public static final int RESULT_NO_ERROR = 0;

    public static final int STATE_DOWNLOAD_STARTED = 1;
    public static final int STATE_DOWNLOAD_CONTINUE = 2;
    public static final int STATE_DOWNLOAD_FINISHED = 3;
    public static final int STATE_DOWNLOAD_STOPPED = 4;
    public static final int STATE_DOWNLOAD_VERIFYING = 5;

    protected static final int BUFFER_SIZE = 8192;

    protected Context mContext;
    protected MiDownloadListener mListener;
    protected String mRemoteUrl = null;
    protected int mRetryTimeout = DEFAULT_TIMEOUT;
    protected boolean mAllowMobileNetwork = true;
    protected boolean mIsRegistered = false;

    protected ConnectivityManager mConnectivityManager;
    protected Handler mHandler;
    protected File mLocalFile;

    protected AsyncTask<?,?,?> mDownloadTask;

    /**
     * If the local file cannot be created, the receiver is never registered and mContext stays
     * null.
     */
    public McDownloader (Context context, String remoteUrl, String localPath) {
        /*
         * If the local file cannot be created, mLocalFile stays null
         * and the downloader is left uninitialized.
         */
        mLocalFile = new File(localPath);
        // An existing file is kept as is and not truncated here.
        if (!mLocalFile.exists()) {
            try {
                mLocalFile.createNewFile();
            } catch (IOException e) {
                mLocalFile = null;
                e.printStackTrace();
            }
        }

        if (mLocalFile != null) {
            mContext = context;
            mRemoteUrl = remoteUrl;

            mConnectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Posting to the main looper lets runnableStart and the listener callbacks run on the
            // UI thread.
            mHandler = new Handler(Looper.getMainLooper());
            // From here on every connectivity change can call start(), so start() must tolerate
            // repeated calls while a download is running.
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsRegistered = true;
        }
    }

    public void setListener(MiDownloadListener listener) {
        mListener = listener;
    }

    /*
     * @param timeout retry timeout in milliseconds.
     */
    public void setRetryTimeout (int timeout) {
        mRetryTimeout = timeout;
    }

    public void allowMobileNetwork(boolean allow) {
        mAllowMobileNetwork = allow;
    }

    /*
     * After call this method, listener will receive some response such as a progress
     * of downloading	or download finished or download failed	and so on.
     */
    abstract public void start();

    abstract public void cancel();

    /**
     * Lets start() be posted or delayed on mHandler, for example after mRetryTimeout.
     */
    public Runnable runnableStart = new Runnable() {

        @Override
        public void run() {
            start();
        }
    };

    protected BroadcastReceiver mReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                int networkType = intent.getIntExtra(
                        ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_NONE);
                // Broadcasts without a network type are ignored.
                if (networkType == ConnectivityManager.TYPE_NONE)
                    return;

                // getNetworkInfo can return null for an unknown type; that is treated as not connected.
                NetworkInfo networkInfo =
                        mConnectivityManager.getNetworkInfo(networkType);
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d(TAG, "Network has been connected");
                    // Mobile networks trigger a restart only when allowed; Wi-Fi and Ethernet
                    // always do.
                    if ((mAllowMobileNetwork)
                            || (networkType == ConnectivityManager.TYPE_WIFI)
                            || (networkType == ConnectivityManager.TYPE_ETHERNET)) {
                        Log.d(TAG, "Network has been connected, it will restart to download.");
                        start();
                    }
                } else {
                    Log.d(TAG, "Network has been disconnected... do nothing");
                }
            }
        }
    };
}
