/*
 * Carries Thrifty transport bytes over one HTTP POST to the sync server, compressing the request
 * with zstd and decompressing the response. connect opens the connection, sets headers and
 * timeouts, and writes one plain type byte and then a compressed int before the caller's data.
 * write and flush pass through the compressing stream. After closeOutput ends the request, read
 * lazily wraps the response stream, and readErrorStream returns the body of an error response.
 * close and cancel both disconnect, but cancel leaves the streams open.
 */
package com.ixlalix.operations.sync4;

import com.github.luben.zstd.ZstdInputStream;
import com.github.luben.zstd.ZstdOutputStream;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.microsoft.thrifty.transport.Transport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * A HTTP connection that exchanges zstd-compressed data with the sync server.
 */
public class SyncConnection extends Transport {
    public static final String TAG = SyncConnection.class.getSimpleName();

    /**
     * Fixed per connection by the Builder. The connection field is cleared by close and cancel, so
     * a later connect opens a new one.
     */
    private final URL url;
    private final String bearerToken;
    private final byte type;
    private final int connectTimeout;
    private final int readTimeout;
    private HttpURLConnection connection;
    private ZstdInputStream inputStream;
    private ZstdOutputStream outputStream;
    private ByteArrayOutputStream buffer;


    /**
     * Package-private, so instances come from Builder.build, which has already checked url and
     * token for null.
     */
    SyncConnection(Builder builder) {
        url = builder.url;
        bearerToken = builder.bearerToken;
        type = builder.type;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;

        buffer = new ByteArrayOutputStream();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (inputStream == null) {
            inputStream = new ZstdInputStream(connection.getInputStream());
        }
        return inputStream.read(buffer, byteOffset, byteCount);
    }


    /**
     * Unconditionally replaces the current decompressing stream; later calls to read read from this
     * new one.
     */
    public void openInputStream() throws IOException {
        inputStream = new ZstdInputStream(connection.getInputStream());
    }

    /**
     * Returns the server's error body decoded as UTF-8 and read one char at a time, or null when
     * HttpURLConnection has no error stream, as when the request did not fail.
     */
    public String readErrorStream() throws IOException {
        InputStream inputStream = this.connection.getErrorStream();
        if (inputStream != null) {
            StringBuilder sb = new StringBuilder();
            try (
                    Reader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))
            ) {
                int c;

                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
            }

            return sb.toString();
        }

        return null;
    }

    @Override
    public void close() {
        LogUtil.debug(LogTags.of("Sync"), "closing SyncConnection ... ", LogDestination.CONSOLE_ONLY, SyncConnection.class);
        // Fields are copied to locals first. The connection is disconnected before the streams are
        // closed, and each step catches its own exception, so one failure does not skip the rest.
        InputStream inputStream = this.inputStream;
        OutputStream outputStream = this.outputStream;
        HttpURLConnection urlConnection = this.connection;
        if (urlConnection != null) {
            try {
                urlConnection.disconnect();
                this.connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // outputStream exists only after connect, so write and flush must follow it.
        outputStream.write(buffer, byteOffset, byteCount);
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }


    public void cancel() {
        LogUtil.debug(LogTags.of("Sync"), "cancel SyncConnection ... ", LogDestination.CONSOLE_ONLY, SyncConnection.class);
        // Only disconnects and leaves the streams open; clearing the field lets a later connect
        // open a fresh connection.
        HttpURLConnection urlConnection = this.connection;
        if (urlConnection != null) {
            urlConnection.disconnect();
            this.connection = null;
        }
    }

    public void closeOutput() {
        // Closing the zstd stream finishes the compressed frame and closes the request body, which
        // ends the upload.
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void connect() throws IOException {
        // Reuses an existing connection object; after close or cancel the field is null and a new
        // one is opened.
        if (this.connection == null) {
            this.connection = (HttpURLConnection) url.openConnection();
        }

        this.connection.setRequestMethod("POST");
        this.connection.setRequestProperty("User-Agent", "Operations Mobile Client");
        this.connection.setRequestProperty("Content-Type", "application/octet-stream");
        this.connection.setRequestProperty("Authorization", "Bearer " + bearerToken);

        if(ParseUtils.parseBooleanOrDefault("false", false)) {
            this.connection.setRequestProperty("X-Ixlalix-User", AppManager.getInstance().getCurrentUser().getUsername());
        }
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);

        // Builder values are seconds, converted here to milliseconds, so 30 becomes 30000. A
        // timeout never set stays 0, which HttpURLConnection treats as no timeout.
        this.connection.setConnectTimeout(connectTimeout * 1000);
        this.connection.setReadTimeout(readTimeout * 1000);

        LogUtil.debug(LogTags.of("Sync"), "Trying to establish SyncConnection to: " + url.toString(), LogDestination.CONSOLE_ONLY, SyncConnection.class);

        // getOutputStream starts the connection, so the headers and timeouts above must be set
        // before it.
        OutputStream connectionOutputStream = this.connection.getOutputStream();
        // first byte is sent uncompressed: type + 4
        connectionOutputStream.write(4 + type);
        // Everything after the type byte goes through zstd. The DataOutputStream then writes the
        // int 1 as four big-endian bytes, 00 00 00 01, as the first compressed data before any
        // caller bytes.
        this.outputStream = new ZstdOutputStream(connectionOutputStream);
        (new DataOutputStream(this.outputStream)).writeInt(1);
    }


    public static class Builder {

        /**
         * url and bearerToken are required, and type becomes the first byte sent. Both timeouts
         * default to 0 unless set.
         */
        private final URL url;
        private final String bearerToken;
        private final byte type;
        private int readTimeout;
        private int connectTimeout;


        public Builder(URL url, String bearerToken, byte type) {
            this.url = Objects.requireNonNull(url, "url");
            this.bearerToken = Objects.requireNonNull(bearerToken, "bearerToken");

            this.type = type;
        }


        public SyncConnection build() {
            return new SyncConnection(this);
        }


        /**
         * Sets the connect timeout in seconds.
         */
        public Builder withConnectTimeout(int connectTimeout) {
            // Negative values are rejected, while zero is allowed.
            if(connectTimeout < 0) {
                throw new IllegalArgumentException("connectTimeout cannot be negative");
            }

            this.connectTimeout = connectTimeout;
            return this;
        }


        /**
         * Sets the read timeout in seconds.
         */
        public Builder withReadTimeout(int readTimeout) {
            if(readTimeout < 0) {
                throw new IllegalArgumentException("readTimeout cannot be negative");
            }

            this.readTimeout = readTimeout;
            return this;
        }
    }
}
