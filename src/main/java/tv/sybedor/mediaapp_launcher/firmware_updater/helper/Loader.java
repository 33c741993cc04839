/*
 * Downloads over an OkHttp client in two ways: a firmware image into a file, with resume, progress
 * percentages and cooperative interruption, or a small text or binary resource into memory. Every
 * request comes from getRequestBuilder, which adds the optional User-Agent. Every URL first passes
 * through the QueryDecorator, which returns it unchanged by default. Free space at the destination
 * is measured before and after a firmware download and handed to the decorator.
 */
package tv.sybedor.mediaapp_launcher.firmware_updater.helper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Loader {

    /**
     * onBytesLoad gets a percentage only when it changes, and onResumeLoad is called when a
     * partial file is being continued.
     */
    public interface FirmwareLoaderListener {
        void onBytesLoad(int loadedBytesPercent);
        default void onResumeLoad() {}
    }

    /**
     * In loadFirmwareFile, setFreeSpace receives the free bytes as a decimal string before the URL
     * is rewritten, so addParameters can use that figure.
     */
    public interface QueryDecorator {
        String addParameters(String query);
        default void setFreeSpace(String freeSpaceBytes) {}
    }

    private final OkHttpClient httpClient;
    private final String userAgent;
    private FirmwareLoaderListener firmwareLoaderListener;
    private QueryDecorator queryDecorator;

    /**
     * interrupt() may run on another thread, hence volatile. The copy loop clears the flag when it
     * stops, so the next download starts uninterrupted.
     */
    private volatile boolean isInterrupted;
    /**
     * Last percentage sent to the listener, reset to 0 at the start of each firmware download.
     */
    private int loadedBytesPercent;

    private final int BUF_SIZE = 16 * 1024;

    public Loader(OkHttpClient httpClient, String userAgent) {
        this.httpClient = httpClient;
        isInterrupted = false;
        this.userAgent = userAgent;
        queryDecorator = (s) -> s;
    }

    public void setFirmwareLoaderListener(FirmwareLoaderListener firmwareLoaderListener) {
        this.firmwareLoaderListener = firmwareLoaderListener;
    }

    public void setQueryDecorator(QueryDecorator queryDecorator) {
        this.queryDecorator = queryDecorator;
    }

    public void interrupt() {
        isInterrupted = true;
    }

    /**
     * Throws FileNotFoundException for a null file. Throws IOException for an HTTP failure, a
     * missing body, too little space or a write error. After an interruption it returns normally,
     * leaving a partial file to be resumed.
     */
    public void loadFirmwareFile(String sourceURL, File destFile) throws IOException {
        if (destFile == null) {
            throw new FileNotFoundException();
        }

        long freeSpaceBytes = getFreeSpace(destFile.getPath());
        queryDecorator.setFreeSpace(String.valueOf(freeSpaceBytes));

        final Request.Builder reqBuilder = getRequestBuilder();
        final String url = queryDecorator.addParameters(sourceURL);
        reqBuilder.url(url);

        loadedBytesPercent = 0;
        // A non-empty file means an earlier download stopped early, so the request asks for the
        // rest. For example, a 1000-byte file sends bytes=1000-.
        long totalLoadedBytes = destFile.length();
        boolean append = totalLoadedBytes > 0;
        if (append) {
            reqBuilder.addHeader("Range", String.format(Locale.US, "bytes=%d-", totalLoadedBytes));
            if (firmwareLoaderListener != null) {
                firmwareLoaderListener.onResumeLoad();
            }
        }

        Response resp = httpClient.newCall(reqBuilder.build()).execute();

        // requested range not satisfiable: load the whole file again
        if (resp.code() == 416) {
            resp.close();
            resp = httpClient.newCall(getRequestBuilder().url(url).build()).execute();
            append = false;
            totalLoadedBytes = 0;
        }
        // This also covers the retry after a 416, so a failing full request throws here.
        if (!resp.isSuccessful()) {
            resp.close();
            throw new IOException("Unexpected result: " + resp.toString());
        }
        // a server that ignores the Range header sends the whole file: it is written from the start
        if (resp.code() != 206) {
            append = false;
            totalLoadedBytes = 0;
        }
        final ResponseBody body = resp.body();
        if (body == null) {
            resp.close();
            throw new IOException("Unexpected result: response body is null");
        }

        final long responseContentLength = body.contentLength();
        // contentLength is -1 when the server sends no length, and the check then passes. On a
        // resumed download only the remaining bytes are compared.
        if (responseContentLength > freeSpaceBytes) {
            resp.close();
            throw new IOException("do not have enough free space");
        }

        // Bytes already on disk count toward progress. With 1000 bytes kept and 3000 in the
        // response, 500 new bytes give 100*1500/4000 = 37 percent.
        final long initialLoadedBytes = totalLoadedBytes;
        try (FileOutputStream fos = new FileOutputStream(destFile, append)) {
            InputStream in = body.byteStream();
            try {
                byte[] buf = new byte[BUF_SIZE];
                int bytesRead;
                do {
                    bytesRead = in.read(buf);

                    if (bytesRead != -1) {
                        fos.write(buf, 0, bytesRead);
                        // Without a listener or a known length, totalLoadedBytes stops growing and
                        // no progress is computed.
                        if (firmwareLoaderListener != null && responseContentLength > 0) {
                            totalLoadedBytes += bytesRead;
                            long newLoadedBytesPercent = (100 * totalLoadedBytes) / (responseContentLength + initialLoadedBytes);
                            if (newLoadedBytesPercent != loadedBytesPercent) {
                                loadedBytesPercent = (int) newLoadedBytesPercent;
                                firmwareLoaderListener.onBytesLoad(loadedBytesPercent);
                            }
                        }
                    }

                    // The flag is checked only after a read that returned data. The loop then
                    // exits without an error, so the caller sees a normal return with the file cut
                    // short.
                    if (bytesRead != -1 && isInterrupted) {
                        isInterrupted = false;
                        break;
                    }
                } while (bytesRead != -1);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new IOException("can not download file: " + e.toString());
        }

        // Measured again so the decorator reports the space left after the image was written.
        long currentFreeSpaceBytes = getFreeSpace(destFile.getPath());
        queryDecorator.setFreeSpace(String.valueOf(currentFreeSpaceBytes));
    }

    /**
     * Returns the body as one string with line breaks removed, decoded with the platform default
     * charset. Errors while building the URL become IllegalArgumentException.
     */
    public String loadFirmwareUpdatesFile(String sourceURL) throws IOException, IllegalArgumentException {
        String url = queryDecorator.addParameters(sourceURL);

        Request request;
        try {
            request = getRequestBuilder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("unexpected url: " + e.toString());
        }

        Response resp = httpClient.newCall(request).execute();
        if (!resp.isSuccessful()) {
            resp.close();
            throw new IOException("Unexpected result: " + resp.toString());
        }

        final ResponseBody body = resp.body();
        if (body == null) {
            throw new IOException("Unexpected result: response body is null");
        }

        try (InputStream in = body.byteStream()) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (IOException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the whole body into memory in 64 KiB chunks, with the same URL and status handling as
     * loadFirmwareUpdatesFile.
     */
    public byte[] loadFile(String sourceURL) throws IOException, IllegalArgumentException {
        String url = queryDecorator.addParameters(sourceURL);

        Request request;
        try {
            request = getRequestBuilder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("unexpected url: " + e.toString());
        }

        Response resp = httpClient.newCall(request).execute();
        if (!resp.isSuccessful()) {
            resp.close();
            throw new IOException("Unexpected result: " + resp.toString());
        }

        final ResponseBody body = resp.body();
        if (body == null) {
            throw new IOException("Unexpected result: response body is null");
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int bytesRead;

        try (InputStream in = body.byteStream()) {
            while ((bytesRead = in.read(buf)) != -1) {
                bos.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            throw new IOException(e);
        }

        return bos.toByteArray();
    }

    /**
     * For a null or empty agent, no User-Agent header is added here.
     */
    private Request.Builder getRequestBuilder() {
        Request.Builder builder = new Request.Builder();

        if (userAgent == null || userAgent.isEmpty()) {
            return builder;
        }

        return builder.addHeader("User-Agent", userAgent);
    }

    /**
     * Measures free bytes on the partition holding path. It creates a sibling file named path plus
     * the current time in milliseconds plus .tmp, writes one byte so the file exists, queries
     * File.getFreeSpace, then deletes the file. Write failures are swallowed.
     */
    private long getFreeSpace(String path) {
        File destFile = new File(path + System.currentTimeMillis() + ".tmp");

        try (FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buf = " ".getBytes();
            fos.write(buf, 0, buf.length);
        } catch (Exception e) {
            // avoid any kind of exceptions
        }

        long freeSpace = destFile.getFreeSpace(); // bytes
        destFile.delete();

        return freeSpace;
    }
}
