/*
 * Describes a trigger that calls a target or bundle, with its target type and named output values,
 * and round-trips itself through a byte form. toBytes writes the call target, the call bundle, the
 * type code and a map of output name to ValueEntry bytes. The byte constructor reads them back in
 * that same order. The name is not part of the bytes and must be supplied again when decoding.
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

public class TargetTrigger {

    private final String name;
    private final String callTarget;
    private final String callBundle;
    private final TargetType type;
    private final Map<String, ValueEntry> contextOutputs;

    public TargetTrigger(String name, String callTarget, String callBundle, TargetType type, Map<String, ValueEntry> contextOutputs) {
        this.name = name;
        this.callTarget = callTarget;
        this.callBundle = callBundle;
        this.type = type;
        this.contextOutputs = contextOutputs;
    }

    /**
     * Reads the fields in exactly the order toBytes writes them, so changing only one side breaks
     * decoding of existing bytes.
     */
    public TargetTrigger(String name, byte[] bytes) {
        this.name = name;
        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        final DataInputStream dat = new DataInputStream(bais);
        callTarget = (String) Serializer.readObject(dat);
        callBundle = (String) Serializer.readObject(dat);
        // The type was written as an autoboxed int, hence the Integer cast.
        type = TargetType.fromCode((Integer) Serializer.readObject(dat));
        contextOutputs = new HashMap<>();
        Map<String, byte[]> map = (Map<String, byte[]>) Serializer.readObject(dat);
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            contextOutputs.put(entry.getKey(), new ValueEntry(entry.getValue()));
        }
        try {
            // A failure to close is only printed; the decoded fields are already set.
            dat.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCallBundle() {
        return callBundle;
    }

    public String getCallTarget() {
        return callTarget;
    }

    public String getName() {
        return name;
    }

    public TargetType getType() {
        return type;
    }

    public byte[] toBytes() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dat = new DataOutputStream(baos);
        try {
            Serializer.writeObject(dat, callTarget);
            Serializer.writeObject(dat, callBundle);
            // Both type and contextOutputs must be non-null here. Each output value is encoded
            // with its own toBytes before the map is written.
            Serializer.writeObject(dat, type.code);
            Map<String, byte[]> targetTriggerBytes = new HashMap<>();
            for (Map.Entry<String, ValueEntry> contextEntry : contextOutputs.entrySet()) {
                targetTriggerBytes.put(contextEntry.getKey(), contextEntry.getValue().toBytes());
            }
            Serializer.writeObject(dat, targetTriggerBytes);
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                dat.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
