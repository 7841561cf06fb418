/*
 * Callbacks from DownloadTask, run on whichever thread executes call(); each start is followed by
 * one finish or one failure.
 */
package com.evratra.fbmessenger.helpers;

import java.io.File;

public interface DownloadTaskListener {
    void startedDownloading();
    void finishDownloading(File file);
    void failedToDownload();
}
