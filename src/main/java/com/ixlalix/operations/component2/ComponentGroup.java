/*
 * Pairs an initial step name with a map of named ComponentRecord steps, and converts the whole
 * group to and from bytes with Serializer. Each record is first turned into its own byte form, so
 * the stored map holds byte arrays rather than records. Reading reverses this by building a
 * ComponentRecord from each array.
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

public class ComponentGroup {
    private String initialStep;
    private Map<String, ComponentRecord> steps;

    public ComponentGroup(String initialStep, Map<String, ComponentRecord> steps) {
        this.initialStep = initialStep;
        this.steps = steps;
    }

    /**
     * Rebuilds a group from bytes made by toBytes. The steps map is always a fresh HashMap, so an
     * empty encoded map gives an empty, non-null steps map.
     */
    public ComponentGroup(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);
        initialStep = (String)Serializer.readObject(in);
        steps = new HashMap<>();
        // Must be read after the initialStep, matching the write order in toBytes.
        HashMap<String, byte[]> enc = (HashMap<String, byte[]>) Serializer.readObject(in);

        for(Map.Entry<String, byte[]> e : enc.entrySet()) {
            steps.put(e.getKey(), new ComponentRecord(e.getValue()));
        }

    }

    public String getInitialStep() {
        return initialStep;
    }

    public Map<String, ComponentRecord> getSteps() {
        return steps;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        // Write order is initialStep, then the encoded map; the byte-array constructor reads in this same
        // order.
        try {
            Serializer.writeObject(out, initialStep);
            // Each step is stored as the byte array from its own toBytes, under the same step
            // name.
            Map<String, byte[]> enc = new HashMap<>();
            for (Map.Entry<String, ComponentRecord> e : steps.entrySet()) {
                enc.put(e.getKey(), e.getValue().toBytes());
            }
            Serializer.writeObject(out, enc);

            return baos.toByteArray();
        } catch (Exception e) {
            // Any failure while writing, including a null steps map, is rethrown as an unchecked
            // RuntimeException.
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
