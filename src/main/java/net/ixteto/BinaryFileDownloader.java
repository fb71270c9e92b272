package net.ixteto;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a local file with OkHttp, reporting progress in whole percent through a
 * callback.
 */
public class BinaryFileDownloader {

    private static final String TAG = "BinaryFileDownloader";

    private final String userAgent = Utils.createBrowserUserAgent(TAG);

    private final OkHttpClient client = new OkHttpClient.Builder()
                                            .build();

    /**
     * Returns true only when the server answers with success and the number of bytes copied equals
     * the Content-Length of the response. An IOException is logged and gives false. The
     * IllegalStateException for a missing body is not caught here and reaches the caller.
     */
    public boolean download(final String url, final File outputFile, ProgressCallback progressCallback) {
        Log.i(TAG, "Trying to download from: " + url + ", to: " + outputFile);

        Request request = new Request.Builder()
                .url( url )
                .header("User-Agent", userAgent)
                .build();

        boolean success       = false;
        try (final Response response = client.newCall(request).execute()) {
            final ResponseBody responseBody = response.body();
            if(responseBody != null) {
                // An error page is not the file
                if (!response.isSuccessful()) {
                    return false;
                }
                final OutputStream outputStream = new FileOutputStream (outputFile);
                final InputStream inputStream = responseBody.byteStream();

                try (final BinaryFileWriter binaryFileWriter = new BinaryFileWriter(outputStream, progressCallback)) {
                    // This is -1 when the server sends no length. Then every percentage is
                    // negative, no progress is reported, and the result is false.
                    final long fileSize = responseBody.contentLength();

                    success = binaryFileWriter.write(inputStream, fileSize);
                }
            } else {
                throw new IllegalStateException("Response doesn't contain a file");
            }
        } catch (IOException e) {
            Log.e(TAG,"download - ",e);
        }

        return success;
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * Copies a stream to an output stream in chunks, reporting the progress in percent
     */
    private static class BinaryFileWriter implements AutoCloseable {
        private static final int CHUNK_SIZE = 8192;

        private final OutputStream outputStream;
        private final ProgressCallback progressCallback;

        public BinaryFileWriter(final OutputStream outputStream, ProgressCallback progressCallback) {
            this.outputStream = outputStream;
            this.progressCallback = progressCallback;
        }

        /**
         * The callback fires only when the rounded percentage rises, so there are at most about
         * 100 calls. For example, with fileSize 1000000 the first 8192-byte chunk gives 0.82%,
         * which rounds to 1 and is reported.
         */
        public boolean write(InputStream inputStream, long fileSize) throws IOException {
            // Starting at 0 means 0% is never reported.
            int    lastPerc   = 0;
            long   totalRead  = 0;
            int    bytesRead;
            double percentage;
            boolean success= false;

            // Closing the buffered stream also closes the response body stream. The output stream
            // is flushed and closed by close(), when download leaves its try block.
            try (
                BufferedInputStream bis = new BufferedInputStream(inputStream)
            ) {
                byte[] dataBuffer = new byte[CHUNK_SIZE];
                while ((bytesRead = bis.read(dataBuffer)) != -1) {
                    totalRead += bytesRead;
                    outputStream.write(dataBuffer, 0, bytesRead);

                    // The cast to double avoids integer division, which would give 0 until the
                    // last chunk.
                    percentage  = totalRead / (double) fileSize * 100;
                    if ((int) Math.round(percentage) > lastPerc) {
                        progressCallback.onProgress((int) Math.round(percentage));

                        lastPerc = (int) Math.round(percentage);
                    }
                }

                // Check if whole file is downloaded
                if (totalRead == fileSize) {
                    success = true;
                }
            }

            return success;
        }

        @Override
        public void close() throws IOException {
            if(outputStream != null)
            {
                outputStream.flush();
                outputStream.close();
            }
        }
    }
}
