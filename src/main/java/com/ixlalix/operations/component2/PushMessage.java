/*
 * Carries one push message: the target application id, a timestamp, a title, a body and a map of
 * string data. Only title, body and dataMap go into the byte form. The application id and
 * timestamp are passed beside the bytes to the decoding constructor. toBytes writes the three
 * fields in the order the byte-array constructor reads them.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.Serializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The data structure of a push message
 */
public class PushMessage {
    private final Integer applicationId; // application id send to
    private final Long timestamp; // timestamp of the message
    private final String title; // the title of the message
    private final String body; // the body of the message
    private final Map<String,String> dataMap; // dataMap of name-value pairs

    /**
     * Copies field by field, but the dataMap reference is shared, so both messages see changes to
     * the same map.
     */
    public PushMessage(PushMessage m) {
        applicationId = m.applicationId;
        timestamp = m.timestamp;
        title = m.title;
        body = m.body;
        dataMap = m.dataMap;
    }

    public PushMessage(Integer applicationId, Long timestamp, String title, String body, Map<String,String> dataMap) {
        this.applicationId = applicationId;
        this.timestamp = timestamp;
        this.title = title;
        this.body = body;
        this.dataMap = dataMap;
    }

    /**
     * Decodes the bytes from toBytes. Any failure while reading the three fields is rethrown as an
     * unchecked RuntimeException.
     */
    public PushMessage(Integer applicationId, Long timestamp, byte[] data) {
        this.applicationId = applicationId;
        this.timestamp = timestamp;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);

        try {
            title = (String) Serializer.readObject(in);
            body = (String) Serializer.readObject(in);
            dataMap = (HashMap<String, String>) Serializer.readObject(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Closing happens outside the read try, so a close failure is only printed and the message
        // is still built.
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            // The order title, body, dataMap must match the byte-array constructor, which reads
            // the fields by position.
            Serializer.writeObject(out, title);
            Serializer.writeObject(out, body);
            Serializer.writeObject(out, dataMap);
            return baos.toByteArray();
        } catch (Exception e) {
            // Write failures are rethrown as unchecked exceptions, and the finally block still
            // closes the stream.
            throw new RuntimeException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        String s = "";
        s += "applicationId=" + applicationId;
        s += ", timestamp=" + timestamp;
        s += ", messageTitle=" + title;
        s += ", messageBody=" + body;
        // A null dataMap is printed as "null".
        s += ", dataMap=" + dataMap;

        return "PushMessage=[" + s + "]";
    }
}
