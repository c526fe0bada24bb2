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
 * Only the components map is serialized; name and description are supplied beside the bytes to the
 * second constructor.
 */
public class NamedComponents {
    private final String name;
    private final String description;
    private final Map<String, ValueEntry> components;

    public NamedComponents(String name, String description, Map<String, ValueEntry> components) {
        this.name = name;
        this.description = description;
        this.components = components;
    }

    public NamedComponents(String name, String description, byte[] data) {
        this.name = name;
        this.description = description;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);
        components = new HashMap<>();
        // Each value is a ValueEntry's own byte form, decoded one by one; an empty map gives an
        // empty components map.
        Map<String, byte[]> comp = (Map<String, byte[]>) Serializer.readObject(in);

        for(Map.Entry<String, byte[]> e : comp.entrySet()) {
            components.put(e.getKey(), new ValueEntry(e.getValue()));
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getDescription() {
        return description;
    }

    public Map<String, ValueEntry> getComponents() {
        return components;
    }

    public String getName() {
        return name;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {

            Map<String, byte[]> comp = new HashMap<>();
            for (Map.Entry<String, ValueEntry> e : components.entrySet()) {
                comp.put(e.getKey(), e.getValue().toBytes());
            }
            Serializer.writeObject(out, comp);

            return baos.toByteArray();
        } catch (Exception e) {
            // Failures while encoding surface as RuntimeException; the stream is closed in finally
            // either way.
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
