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
 * Serialized field order is properties, title, encoded entries, resource name, resource bytes,
 * owner, source, hash; the byte-array constructor and toBytes must stay in step.
 */
public class ComponentRecord {
    private Map<String,String> properties;
    private String title;
    private Map<String, ValueEntry> entries;
    private TargetTrigger resource;
    private String owner;
    private String source;
    private String hash;

    public ComponentRecord(Map<String, String> properties, String title, Map<String, ValueEntry> entries, TargetTrigger resource, String owner, String source, String hash) {
        this.properties = properties;
        this.title = title;
        this.entries = entries;
        this.resource = resource;
        this.owner = owner;
        this.source = source;
        this.hash = hash;
    }

    public ComponentRecord(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);
        properties = (HashMap<String, String>) Serializer.readObject(in);
        title = (String) Serializer.readObject(in);
        entries = new HashMap<>();
        // Each ValueEntry is decoded from its own byte array.
        HashMap<String, byte[]> enc = (HashMap<String, byte[]>) Serializer.readObject(in);

        for(Map.Entry<String, byte[]> e : enc.entrySet()) {
            entries.put(e.getKey(), new ValueEntry(e.getValue()));
        }

        String resName = (String) Serializer.readObject(in);
        byte[] resData = Serializer.readBytes(in);
        // A resource comes back only when both a name and non-empty bytes were stored; a
        // TargetTrigger whose own bytes are empty reads back as null.
        resource = resName != null && resData.length > 0 ? new TargetTrigger(resName, resData) : null;

        owner = (String) Serializer.readObject(in);
        source = (String) Serializer.readObject(in);
        hash = (String) Serializer.readObject(in);

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getHash() {
        return hash;
    }

    public String getSource() {
        return source;
    }

    public Map<String, ValueEntry> getEntries() {
        return entries;
    }

    public String getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public TargetTrigger getResource() {
        return resource;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            Serializer.writeObject(out, properties);
            Serializer.writeObject(out, title);

            Map<String, byte[]> enc = new HashMap<>();
            for (Map.Entry<String, ValueEntry> e : entries.entrySet()) {
                enc.put(e.getKey(), e.getValue().toBytes());
            }
            Serializer.writeObject(out, enc);

            // A missing resource is written as a null name plus an empty byte array, which the
            // reader turns back into null.
            Serializer.writeObject(out, resource != null ? resource.getName() : null);
            Serializer.writeBytes(out, resource != null ? resource.toBytes() : new byte[0]);

            Serializer.writeObject(out, owner);
            Serializer.writeObject(out, source);
            Serializer.writeObject(out, hash);

            // DataOutputStream writes straight through to baos, so no flush is needed before
            // copying.
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
