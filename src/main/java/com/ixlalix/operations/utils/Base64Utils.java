package com.ixlalix.operations.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class Base64Utils {

    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Decodes a Base64 encoded string into a ByteBuffer
     *
     * @param encodedString The string to decode.
     * @return The decoded content.
     */
    public static ByteBuffer base64Decode(final String encodedString) {
        return ByteBuffer.wrap(Base64.decode(encodedString, Base64.NO_WRAP));
    }

    /**
     * Encodes data into a Base64 encoded string without line breaks.
     *
     * @param data The data to encode.
     * @return The base64 encoded string
     */
    public static String base64Encode(final ByteBuffer data) {
        return Base64.encodeToString(toByteArray(data), Base64.NO_WRAP);
    }

    /**
     * Helper method to copy the content of a byte buffer into byte array.
     *
     * @param buffer the buffer to read, may be null
     * @return the remaining bytes of the buffer, or null if the buffer is null
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] ret;
        if (buffer == null) {
            return null;
        }
        // remember the position
        buffer.mark();

        int size = buffer.remaining();
        if (buffer.hasArray() && size == buffer.capacity()
                && buffer.position() == 0) { // the buffer covers its whole backing array
            ret = buffer.array();
        } else {
            ret = new byte[size];
            buffer.get(ret);
        }
        buffer.reset(); // restore position
        return ret;
    }


}
