package com.garrira.hassan.amardig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a file over HTTP or HTTPS. The body goes to a temporary file beside the target, which
 * takes the target's place only once the whole body has arrived.
 */
final class Downloader {
    /**
     * Appended to the target path for the temporary file.
     */
    static final String TEMP_SUFFIX = ".tmp";

    interface ProgressCallback {
        void setTotalBytes(long totalBytes);

        /**
         * Called each time another step of bytes has arrived; returns true to stop the download.
         */
        boolean onProgress(long progressBytes);

        int getProgressStep();
    }

    private Downloader() {
    }

    /**
     * Returns when the file is complete, or when the callback stopped the download, which leaves no
     * file behind. Throws IOException when the server does not answer 200, answers with a content
     * type among unacceptableMimeTypes, or the transfer fails.
     */
    static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressCallback callback) throws IOException {
        URLConnection urlConnection = new URL(fromUri).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) throw new IOException("Not an HTTP(S) URI: " + fromUri);

        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        File tempFile = new File(toFile.getPath() + TEMP_SUFFIX);
        boolean complete = false;
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // The parameters after ';' (a charset, say) are not part of the type.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }

            // -1 when the server does not tell the length.
            callback.setTotalBytes(connection.getContentLength());
            long step = callback.getProgressStep(), nextReport = step, progressBytes = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    if (progressBytes >= nextReport) {
                        nextReport += step;
                        if (callback.onProgress(progressBytes)) return;
                    }
                }
            }

            if (!tempFile.renameTo(toFile)) throw new IOException("Unable to write " + toFile);
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) tempFile.delete();
        }
    }
}
