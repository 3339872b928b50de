package com.quanotra.cell.network;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Downloader that runs its work on an AsyncTask; only one task may be active at a time.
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

            // No FTP transfer is performed; reports finished once a network is available.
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
