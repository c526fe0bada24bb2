/*
 * Gives a name and a component key to a map of ValueEntry context inputs, and converts that map to
 * and from bytes. Each ValueEntry is first reduced to its own byte array, and the map of those
 * arrays is written with Serializer. The reading constructor decodes each array back into a
 * ValueEntry.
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
 * Only the contextInputs map is serialized; name and componentKey are supplied beside the bytes to the
 * second constructor.
 */
public class NamedComponents {
    private final String name;
    private final String componentKey;
    private final Map<String, ValueEntry> contextInputs;

    public NamedComponents(String name, String componentKey, Map<String, ValueEntry> contextInputs) {
        this.name = name;
        this.componentKey = componentKey;
        this.contextInputs = contextInputs;
    }

    /**
     * Builds contextInputs as a fresh HashMap, so the restored map can be changed and is separate
     * from the map that was decoded.
     */
    public NamedComponents(String name, String componentKey, byte[] data) {
        this.name = name;
        this.componentKey = componentKey;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);
        contextInputs = new HashMap<>();
        // Each value is a ValueEntry's own byte form, decoded one by one; an empty map gives an
        // empty contextInputs map.
        Map<String, byte[]> comp = (Map<String, byte[]>) Serializer.readObject(in);

        for(Map.Entry<String, byte[]> e : comp.entrySet()) {
            contextInputs.put(e.getKey(), new ValueEntry(e.getValue()));
        }

        // Closing only releases an in-memory stream. A failure is printed, and the decoded map is
        // kept.
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getComponentKey() {
        return componentKey;
    }

    public Map<String, ValueEntry> getContextInputs() {
        return contextInputs;
    }

    public String getName() {
        return name;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {

            Map<String, byte[]> comp = new HashMap<>();
            // A null contextInputs map fails here and is rethrown as a RuntimeException by the
            // catch below.
            for (Map.Entry<String, ValueEntry> e : contextInputs.entrySet()) {
                comp.put(e.getKey(), e.getValue().toBytes());
            }
            Serializer.writeObject(out, comp);

            // Nothing else is written, so the result is exactly the serialized map of encoded
            // inputs.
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
