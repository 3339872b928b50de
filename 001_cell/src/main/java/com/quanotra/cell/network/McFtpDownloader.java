package com.quanotra.cell.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;

/**
 * Downloads an ftp:// URL (ftp://user:password@host:port/path) with commons-net on an AsyncTask,
 * resuming a partial local file with REST; only one task may be active at a time.
 */
public class McFtpDownloader extends McDownloader {
    private static final String TAG = McFtpDownloader.class.getSimpleName();

    private class DownloadTask extends AsyncTask<Void, Long, Integer> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStateChanged(STATE_DOWNLOAD_STARTED, RESULT_NO_ERROR);
            }
        }

        @Override
        protected Integer doInBackground(Void... arg) {
            // A null active network means no connectivity; the broadcast receiver calls start()
            // again once a network is connected.
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return RESULT_NO_NETWORK;
            }

            URL url;
            try {
                url = new URL(mRemoteUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return RESULT_URL_ERROR;
            }
            if (mLocalFile.isDirectory()) {
                return RESULT_WRONG_PATH;
            }

            FTPClient ftp = new FTPClient();
            ftp.setConnectTimeout(mRetryTimeout);
            ftp.setDataTimeout(Duration.ofMillis(DEFAULT_TIMEOUT));
            FileOutputStream os = null;
            try {
                ftp.connect(url.getHost(), url.getPort() == -1 ? FTP.DEFAULT_PORT : url.getPort());
                // Without user info the server is logged in to anonymously.
                String userInfo = url.getUserInfo() == null ? "anonymous:" : url.getUserInfo();
                int colon = userInfo.indexOf(':');
                String user = colon < 0 ? userInfo : userInfo.substring(0, colon);
                String password = colon < 0 ? "" : userInfo.substring(colon + 1);
                if (!ftp.login(URLDecoder.decode(user, "UTF-8"), URLDecoder.decode(password, "UTF-8"))) {
                    return RESULT_CONNECTION_ERROR;
                }
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ftp.enterLocalPassiveMode();

                String remotePath = URLDecoder.decode(url.getPath(), "UTF-8");
                FTPFile[] remoteFiles = ftp.listFiles(remotePath);
                if (remoteFiles == null || remoteFiles.length != 1 || !remoteFiles[0].isFile()) {
                    return RESULT_FILE_NOT_FOUND;
                }

                // As McHttpDownloader does: an existing partial file is resumed from its length.
                long contentSize = remoteFiles[0].getSize();
                long downloadedSize = mLocalFile.length();
                if (contentSize == downloadedSize) {
                    Log.d(TAG, "Downloaded file might be same as the server.");
                    return RESULT_DOWNLOAD_FINISHED;
                } else if (contentSize < downloadedSize) {
                    Log.d(TAG, "Downloaded file might have problem, it'll redownload.");
                    mLocalFile.delete();
                    downloadedSize = 0;
                }
                publishProgress(contentSize, downloadedSize);

                ftp.setRestartOffset(downloadedSize);
                InputStream is = ftp.retrieveFileStream(remotePath);
                if (is == null) {
                    return RESULT_FILE_NOT_FOUND;
                }
                os = new FileOutputStream(mLocalFile, true);
                byte[] buffer = new byte[BUFFER_SIZE];
                int readNum;
                while ((readNum = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        is.close();
                        return RESULT_CONNECTION_ERROR;
                    }
                    os.write(buffer, 0, readNum);
                    downloadedSize += readNum;
                    publishProgress(contentSize, downloadedSize);
                }
                is.close();
                if (!ftp.completePendingCommand()) {
                    return RESULT_CONNECTION_ERROR;
                }
                ftp.logout();
            } catch (IOException e) {
                // Retry after the retry timeout, unless cancel() broke the transfer off.
                if (!isCancelled()) {
                    mHandler.postDelayed(runnableStart, mRetryTimeout);
                }
                e.printStackTrace();
                return RESULT_CONNECTION_ERROR;
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {}
                }
                if (ftp.isConnected()) {
                    try {
                        ftp.disconnect();
                    } catch (IOException e) {}
                }
            }
            return RESULT_DOWNLOAD_FINISHED;
        }

        @Override
        protected void onProgressUpdate(Long... param) {
            // Progress is published as a pair: param[0] is the total and param[1] is the amount
            // downloaded so far.
            long totalDownload = param[0];
            long currentDownload = param[1];
            if (mListener  != null) {
                mListener.onProgressUpdate(totalDownload, currentDownload);
            }
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "Download canceled..");
            // Clearing the task lets a later start() create a fresh one.
            mDownloadTask = null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
            case RESULT_DOWNLOAD_FINISHED:
                Log.d(TAG, "Download has been finished.");
                /*
                 * That's a part of 'download finished' notification.
                 * User has to do check the downloaded file, For ex. crc check.
                 */
                if (mListener  != null) {
                    mListener.onStateChanged(STATE_DOWNLOAD_FINISHED, result);
                }

                // The receiver is removed only after success, so a failed download still restarts
                // on the next connectivity change.
                if (mIsRegistered) {
                    mContext.unregisterReceiver(mReceiver);
                }
                mIsRegistered = false;
                break;
            default:
                Log.d(TAG, "Download has been stopped : " + result);
                if (mListener  != null) {
                    mListener.onStateChanged(STATE_DOWNLOAD_STOPPED, result);
                }
                break;
            }
            // Release the task so start() can run again.
            mDownloadTask = null;
        }
    }

    public McFtpDownloader(Context context, String remoteUrl, String localFilePath) {
        super(context, remoteUrl, localFilePath);
    }

    @Override
    public void start() {
        /*
         * Starts only when the local file is usable and no download is running.
         */
        if ((mLocalFile != null) &&
                ((mDownloadTask == null) || (mDownloadTask.getStatus() == AsyncTask.Status.FINISHED))) {
            if (!mIsRegistered) {
                mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                mIsRegistered = true;
            }
            // execute() runs on the default executor, so the AsyncTask callbacks arrive on the
            // main thread.
            mDownloadTask = new DownloadTask().execute();
        }
    }

    @Override
    public void cancel() {
        if (mDownloadTask != null) {
            // cancel(true) interrupts the worker thread; onCancelled then clears mDownloadTask
            // instead of onPostExecute.
            mDownloadTask.cancel(true);
        }
        // A cancelled download is not started again by a pending retry or a connectivity change.
        if (mIsRegistered) {
            mHandler.removeCallbacks(runnableStart);
            mContext.unregisterReceiver(mReceiver);
        }
        mIsRegistered = false;
    }

    /**
     * This field hides the inherited runnableStart; both call the same start().
     */
    public Runnable runnableStart = new Runnable() {

        @Override
        public void run() {
            start();
        }
    };
}
