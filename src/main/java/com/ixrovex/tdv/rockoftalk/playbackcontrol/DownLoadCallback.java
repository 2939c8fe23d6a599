/*
 * Download outcome callback; GreetingManager treats the error case like success.
 */
package com.ixrovex.tdv.rockoftalk.playbackcontrol;

public interface DownLoadCallback {
    void onDownloadDone(String type);
    void onDownloadError(String type);
}
