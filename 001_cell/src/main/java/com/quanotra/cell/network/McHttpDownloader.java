/*
 * Downloads one remote file and recovers from failures on its own. start() launches a
 * DownloadTask, whose onPreExecute reports the start and opens a connection. doInBackground checks
 * the network, prepares the local file, probes the server's length, reopens the connection with a
 * Range header and streams bytes into the file while publishing progress. onPostExecute maps the
 * result code to a listener state. After an I/O error a main-thread Handler runs runnableStart,
 * and a connectivity receiver restarts or cancels the task. mDownloadTask is the shared marker
 * both use to tell whether an attempt is already in flight.
 */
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into one local file, resuming from the file's current length with an HTTP
 * Range header; the connectivity receiver is registered at construction and only unregistered once
 * a download finishes or hits a wrong path, or cancel() is called (start() registers it again).
 */
public class McHttpDownloader {
    private static final String TAG = McHttpDownloader.class.getSimpleName();

    /**
     * Used as both the connect and the read timeout of every connection; mRetryTimeout only starts
     * at the same value and is a separate delay.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Result codes returned by doInBackground and passed as the second argument of onStateChanged;
     * only RESULT_DOWNLOAD_FINISHED and RESULT_WRONG_PATH end with STATE_DOWNLOAD_FINISHED, every
     * other code gives STATE_DOWNLOAD_STOPPED.
     */
    public static final int RESULT_DOWNLOAD_FINISHED = 1000;
    public static final int RESULT_URL_ERROR = 1001;        // Failed to create connection (Url).
    public static final int RESULT_WRONG_PATH = 1003;       // Wrong local filepath..
    public static final int RESULT_CONNECTION_ERROR = 1002; // Connection the server, timeout...
    public static final int RESULT_FILE_NOT_FOUND = 1004;
    public static final int RESULT_FILE_MAKE_ERROR = 1006;  // Failed to create new file.
    public static final int RESULT_NO_NETWORK = 1005;       // Network might be disconnected
    public static final int RESULT_NO_ERROR = 0;

    public static final int STATE_DOWNLOAD_STARTED = 1;
    public static final int STATE_DOWNLOAD_CONTINUE = 2;
    public static final int STATE_DOWNLOAD_FINISHED = 3;
    public static final int STATE_DOWNLOAD_STOPPED = 4;
    public static final int STATE_DOWNLOAD_VERIFYING = 5;
    public static final int STATE_DOWNLOAD_VERIFYED = 6;
    public static final int STATE_DOWNLOAD_VERIFY_FAILED = 7;

    private static final int BUFFER_SIZE = 8192;

    private Context mContext;
    /**
     * Read only by the connectivity receiver: when false, a reconnect over a type other than Wi-Fi
     * or Ethernet does not restart the download, while a direct start() call ignores it.
     */
    private boolean mAllowMobileNetwork = true;
    private ConnectivityManager mConnectivityManager;
    private String mRemoteUrl = null;
    private File mLocalFile;
    /**
     * Replaced by initHttpConnection and set to null by doInBackground's finally block;
     * doInBackground reads null as a URL that could not be opened.
     */
    private HttpURLConnection mConnection = null;
    /**
     * Non-null from start() until onPostExecute or onCancelled clears it; start() and the receiver
     * use it so that two tasks never run at once.
     */
    private AsyncTask<?,?,?> mDownloadTask;
    private MiDownloadListener mListener;
    /**
     * Bound to the main looper, so a retry posted from the background thread runs start() on the
     * main thread.
     */
    private Handler mHandler;
    /**
     * Delay in milliseconds between a connection error and the retrying start().
     */
    private int mRetryTimeout = DEFAULT_TIMEOUT;
    /**
     * Lets every unregister path skip unregisterReceiver when the receiver is not registered.
     */
    private boolean mIsRegistered = false;
    // set by cancel(): the transfer that the cancel breaks off is not retried
    private boolean mIsCancelled = false;

    /**
     * The receiver is registered right away, so a connectivity broadcast can start a download even
     * before start() is called.
     */
    public McHttpDownloader(Context context, String remoteUrl, String localFilePath) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());

        mRemoteUrl = remoteUrl;
        mLocalFile = new File(localFilePath);
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mIsRegistered = true;
    }

    /**
     * openConnection does no network I/O, so this is safe to call from onPreExecute on the main
     * thread. On a bad URL or an I/O failure the exception is only printed and mConnection keeps
     * its previous value.
     */
    private void initHttpConnection () {
        try {
            mConnection = (HttpURLConnection)(new URL(mRemoteUrl)).openConnection();
            mConnection.setReadTimeout(DEFAULT_TIMEOUT);
            mConnection.setConnectTimeout(DEFAULT_TIMEOUT);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(MiDownloadListener listener) {
        mListener = listener;
    }

    public void setRetryTimeout(int timeout) {
        mRetryTimeout = timeout;
    }

    public void allowMobileNetwork (boolean allow) {
        mAllowMobileNetwork = allow;
    }

    /**
     * Clears the cancel flag so that later connection errors are retried again, and re-registers
     * the receiver dropped by a finish or by cancel(). A call while a task is pending or running
     * starts nothing new.
     */
    public void start () {
        mIsCancelled = false;
        if (!mIsRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsRegistered = true;
        }
        if (mDownloadTask == null || mDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            mDownloadTask = new DownloadTask().execute();
        }
    }

    /**
     * The flag is set before cancel(true) so an IOException raised while the transfer breaks off
     * posts no retry. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the
     * listener receives no stop state.
     */
    public void cancel () {
        if (mDownloadTask != null) {
            mIsCancelled = true;
            mDownloadTask.cancel(true);
        }
        // A cancelled download is not started again by a pending retry or a connectivity change.
        mHandler.removeCallbacks(runnableStart);
        if (mIsRegistered) {
            mContext.unregisterReceiver(mReceiver);
        }
        mIsRegistered = false;
    }

    private class DownloadTask extends AsyncTask<Void, Long, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStateChanged(STATE_DOWNLOAD_STARTED, RESULT_NO_ERROR);
            }
            initHttpConnection();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Only checks that some network is active; mAllowMobileNetwork is not applied here.
            NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return RESULT_NO_NETWORK;
            }
            if (mConnection == null) {
                return RESULT_URL_ERROR;
            }
            if (mLocalFile.exists() && mLocalFile.isDirectory()) {
                return RESULT_WRONG_PATH;
            }

            try {
                // If the parent directories cannot be made, createNewFile throws and the result is
                // RESULT_FILE_MAKE_ERROR.
                if (!mLocalFile.exists()) {
                    mLocalFile.getParentFile().mkdirs();
                    mLocalFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return RESULT_FILE_MAKE_ERROR;
            }

            int readNum = 0;
            long contentSize = 0;
            // The bytes already on disk are the resume offset.
            long downloadedSize = mLocalFile.length();

            // Unlike the other state callbacks, this one runs on the background thread.
            if (mListener != null && downloadedSize > 0) {
                mListener.onStateChanged(STATE_DOWNLOAD_CONTINUE, RESULT_NO_ERROR);
            }

            // getContentLength connects the probe request, which carries no Range, and returns -1
            // when the length is unknown. Example: 4000 bytes on disk and 10000 reported means
            // neither branch runs and the download resumes at 4000. With -1 reported and an empty
            // file, -1 < 0 deletes the file and the stream recreates it.
            contentSize = mConnection.getContentLength();
            // Only the lengths are compared; equal sizes count as complete without reading any
            // body.
            if (contentSize == downloadedSize) {
                Log.d(TAG, "Downloaded file might be same as the server.");
                return RESULT_DOWNLOAD_FINISHED;

            } else if (contentSize < downloadedSize) {
                Log.d(TAG, "Downloaded file might have problem, it'll redownload.");
                mLocalFile.delete();
                downloadedSize = 0;
            }

            publishProgress(contentSize, downloadedSize);

            // A new connection is needed because request headers such as Range cannot be set once
            // a connection has connected.
            mConnection.disconnect();
            initHttpConnection();

            if (downloadedSize > 0) {
                // Example: 4000 bytes on disk gives "bytes=4000-", which asks for offset 4000 to
                // the end.
                mConnection.setRequestProperty("Range", "bytes=" + String.valueOf(downloadedSize) + '-');
            }
            FileOutputStream os = null;
            try {
                BufferedInputStream is = new BufferedInputStream(mConnection.getInputStream());
                // Append mode only for a ranged answer, so new bytes land after the resumed prefix;
                // a server that ignores Range sends the whole body, which replaces the file.
                boolean resumed = mConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (!resumed) {
                    downloadedSize = 0;
                }
                os = new FileOutputStream(mLocalFile, resumed);
                byte [] buffer = new byte[BUFFER_SIZE];
                // The progress value is the whole file size so far, not the bytes of this request.
                // Example: a 206 answer resuming at 4000 and carrying 6000 bytes ends at 10000.
                while ((readNum = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readNum);
                    downloadedSize += readNum;
                    publishProgress(contentSize, downloadedSize);
                }

            } catch (FileNotFoundException e) {
                // Reached when the server answers with a not-found status, or the local file
                // cannot be opened for writing.
                return RESULT_FILE_NOT_FOUND;

            } catch (IOException e) {
                // Retry after the retry timeout, unless cancel() broke the transfer off.
                if (!mIsCancelled) {
                    mHandler.postDelayed(runnableStart, mRetryTimeout);
                }
                e.printStackTrace();
                return RESULT_CONNECTION_ERROR;

            } finally {
                // Closing in finally keeps what has been written, so a broken transfer leaves a
                // partial file for the next resume.
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {}
                }
                // Runs on every exit from the try; once mConnection is null, the next task works
                // only with the connection its own onPreExecute opens.
                mConnection.disconnect();
                mConnection = null;
            }
            return RESULT_DOWNLOAD_FINISHED;
        }

        protected void onProgressUpdate(Long... progress) {
            final long contentSize = progress[0];
            final long downloadedSize = progress[1];
            if (mListener != null) {
                mListener.onProgressUpdate(contentSize, downloadedSize);
            }
        }

        /**
         * The receiver stays registered and the listener is not called, so a task cancelled on
         * disconnect can be restarted by the next reconnect.
         */
        protected void onCancelled() {
            Log.d(TAG, "Download canceled..");
            mDownloadTask = null;
        }

        protected void onPostExecute(final Integer result) {
            switch (result) {
            // Finished and wrong-path results unregister the receiver, so no connectivity change
            // restarts them.
            case RESULT_DOWNLOAD_FINISHED:
                Log.d(TAG, "Download has been finished.");
                if (mListener != null) {
                    mListener.onStateChanged(STATE_DOWNLOAD_FINISHED, result);
                }
                if (mIsRegistered) {
                    mContext.unregisterReceiver(mReceiver);
                }
                mIsRegistered = false;
                break;

            case RESULT_WRONG_PATH:
                Log.d(TAG, "Download has been stopped due to wrong destination.");
                if (mListener != null) {
                    mListener.onStateChanged(STATE_DOWNLOAD_FINISHED, result);
                }
                if (mIsRegistered) {
                    mContext.unregisterReceiver(mReceiver);
                }
                mIsRegistered = false;
                break;

            // Covers no network, URL, connection, file-not-found and file-make errors; the
            // receiver stays registered so a reconnect can start again.
            default:
                Log.d(TAG, "Download has been stopped : " + result);
                if (mListener != null) {
                    mListener.onStateChanged(STATE_DOWNLOAD_STOPPED, result);
                }
                break;
            }
            // Cleared after the switch so that start() and the receiver see no running task.
            mDownloadTask = null;
        }
    }

    /**
     * Posted by the task after a connection error and removed by cancel().
     */
    public Runnable runnableStart  = new Runnable() {
        public void run() {
            start();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Broadcasts that carry no network type are ignored.
                int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                if (type == -1) return;

                NetworkInfo ni = mConnectivityManager.getNetworkInfo(type);
                if (ni != null && ni.isConnected()) {
                    Log.d(TAG, "Network has been connected");
                    if (!(mAllowMobileNetwork) &&
                        (type != ConnectivityManager.TYPE_WIFI) &&
                        (type != ConnectivityManager.TYPE_ETHERNET)) {
                        return;
                    }
                    // Starts only when no task object exists, so a task that is still winding down
                    // after a cancel is not doubled.
                    if (mDownloadTask == null) {
                        Log.d(TAG, "Network has been connected, it will restart to download.");
                        start();
                    }

                } else {
                    Log.d(TAG, "Network has been disconnected... do nothing");
                    if (mDownloadTask != null) {
                        // Cancels the running transfer on any disconnect; the partial file stays
                        // and is resumed on the next start(). mDownloadTask is cleared only when
                        // the task ends (onCancelled), so no second task starts while a blocked
                        // read of this one still writes to the file.
                        mDownloadTask.cancel(true);
                    }
                }
            }
        }
    };
}
