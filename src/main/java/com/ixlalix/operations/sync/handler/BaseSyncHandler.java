/*
 * Base for the sync response handlers: it keeps the connection, the Thrift protocol and the
 * service API for subclasses, and offers readBytes, which pulls an exact number of raw bytes off
 * the connection.
 */
package com.ixlalix.operations.sync.handler;

import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.sync4.SyncConnection;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public abstract class BaseSyncHandler {

    protected SyncConnection connection;
    protected Protocol store;
    protected ServiceApi context;

    /**
     * Reused by every readBytes call on this instance for any read of 8192 bytes or more.
     */
    private final byte[] buffer = new byte[8192];

    public BaseSyncHandler(SyncConnection connection, Protocol store, ServiceApi context) {
        this.connection = connection;
        this.store = store;
        this.context = context;
    }

    public byte[] readBytes(int size) throws IOException {
        int n;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            while (size > 0) {
                byte[] buff = buffer;
                // When fewer bytes remain than the buffer holds, an exact-size array keeps the
                // read from taking bytes that belong to the next message; size 10000 reads up to
                // 8192, then at most 1808. A size of 0 or less returns an empty array.
                if (size < buffer.length) {
                    buff = new byte[size];
                }

                n = connection.read(buff, 0, buff.length);
                if (n < 0) {
                    throw new EOFException("End of stream reached before " + size + " more bytes were read");
                }

                baos.write(buff, 0, n);
                size -= n;
            }

            return baos.toByteArray();
        }
        finally {
            baos.close();
        }
    }
}
