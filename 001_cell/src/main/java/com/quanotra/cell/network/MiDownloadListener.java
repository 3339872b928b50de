/*
 * Receives download progress in bytes and state changes paired with a result code.
 */
package com.quanotra.cell.network;

public interface MiDownloadListener {
    public void onProgressUpdate (long contentSize, long downloadedSize);
    public void onStateChanged(int state, int result);
}
