/*
 * Downloads one URL to a local file path as a Callable, so an executor can run it and hand back
 * the File. call() runs the download, then reports to the optional listener: failedToDownload if
 * the failed flag was set, otherwise finishDownloading. If the output path already exists, no
 * request is made, failed stays false and the existing file is reported as finished. An error
 * status, an exception or a failed close sets the flag, and an exception or a failed close also
 * deletes the partial file.
 */
package com.evratra.fbmessenger.helpers;

import android.util.Log;

import com.evratra.fbmessenger.statics.Directory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class DownloadTask implements Callable<File>{
    private static final String TAG = "DownloadTask";

    private String url;
    private String fileOutput;
    private DownloadTaskListener listener;
    /**
     * Set by downloadFile and read by call(). It is never reset, so a second call() on the same
     * instance would still report an earlier failure.
     */
    private boolean failed;

    public DownloadTask(String url, String fileOutput, DownloadTaskListener listener) {
        this.url = url;
        this.fileOutput = fileOutput;
        this.listener = listener;
    }


    /**
     * Returns an error text or null, but call() ignores the text and relies only on the failed
     * flag.
     */
    private String downloadFile(String sUrl) {
        if (listener != null) {
            // This fires before the existence check, so a listener sees a start even when an
            // existing file is reused.
            listener.startedDownloading();
        }
        Log.i(TAG, "doInBackground downloading url = " + sUrl);
        if (Directory.fileExist(fileOutput)) {
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                failed = true;
                // No output stream has been opened at this point, so there is no partial file to
                // delete.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(fileOutput);

            // Copies in 4096-byte chunks until read returns -1. A read may fill less than the
            // buffer, so only count bytes are written each time.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {

                total += count;
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
            // Removing the partial file keeps a later run from skipping this path as already
            // downloaded.
            new File(fileOutput).delete();
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                // A failed close can leave an incomplete file, so it is removed and counted as a
                // failure.
                failed = true;
                new File(fileOutput).delete();
            }

            // Runs on every exit path, including the early returns, so the connection is always
            // released.
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    public File call() throws Exception {
        Log.i(TAG, "onPostExecute task = " + fileOutput);
        downloadFile(url);
        // The File is returned even after a failure, when it may not exist on disk.
        File downloadedFile = new File(fileOutput);
        if (listener != null) {
            if(failed) {
                listener.failedToDownload();
            } else {
                listener.finishDownloading(new File(fileOutput));
            }
        }
        return downloadedFile;
    }
}
