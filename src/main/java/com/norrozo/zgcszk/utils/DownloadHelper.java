package com.norrozo.zgcszk.utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a local file on the calling thread. Callers run it off the main thread.
 */
public class DownloadHelper {
    private static final int TIMEOUT_MS = 15000;
    private static final DownloadHelper INSTANCE = new DownloadHelper();

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns once the whole body is in the file. An HTTP error status, an unreachable host or a
     * body shorter than announced throws a RuntimeException; a partly written file is deleted.
     */
    public void startDownload(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long expected = connection.getContentLengthLong();
            FileUtils.saveAsFile(connection.getInputStream(), file);
            // A body cut short by the server is caught by its length here.
            if (expected >= 0 && file.length() != expected) {
                throw new IOException("Incomplete download of " + url + ": " + file.length() + " of " + expected + " bytes");
            }
        } catch (IOException e) {
            file.delete();
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
