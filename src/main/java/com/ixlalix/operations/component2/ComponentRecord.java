/*
 * Holds one step's data: an output context mapping, pre and post scripts, a map of ValueEntry
 * configurations, an optional TargetTrigger and two next-step strings. It converts this data to
 * and from bytes with Serializer. Nested objects are not written directly: each ValueEntry and the
 * TargetTrigger are first reduced to their own byte forms, and the reading constructor rebuilds
 * them from those bytes. ComponentGroup stores these bytes for each step and calls the byte-array
 * constructor to restore them.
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
 * Serialized field order is contextMappingOut, targetPreScript, encoded targetConfigurations, target name, target bytes,
 * targetPostScript, scriptNextStep, nextStep; the byte-array constructor and toBytes must stay in step.
 */
public class ComponentRecord {
    private Map<String,String> contextMappingOut;
    private String targetPreScript;
    private Map<String, ValueEntry> targetConfigurations;
    /**
     * Null when the step has no target; see the encoding in toBytes and the matching check in the
     * byte-array constructor.
     */
    private TargetTrigger target;
    private String targetPostScript;
    private String scriptNextStep;
    private String nextStep;

    public ComponentRecord(Map<String, String> contextMappingOut, String targetPreScript, Map<String, ValueEntry> targetConfigurations, TargetTrigger target, String targetPostScript, String scriptNextStep, String nextStep) {
        this.contextMappingOut = contextMappingOut;
        this.targetPreScript = targetPreScript;
        this.targetConfigurations = targetConfigurations;
        this.target = target;
        this.targetPostScript = targetPostScript;
        this.scriptNextStep = scriptNextStep;
        this.nextStep = nextStep;
    }

    /**
     * Decodes bytes produced by toBytes. The ValueEntry map is rebuilt into a fresh HashMap, so an
     * empty encoded map yields an empty, non-null targetConfigurations.
     */
    public ComponentRecord(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);
        contextMappingOut = (HashMap<String, String>) Serializer.readObject(in);
        targetPreScript = (String) Serializer.readObject(in);
        targetConfigurations = new HashMap<>();
        HashMap<String, byte[]> enc = (HashMap<String, byte[]>) Serializer.readObject(in);

        for(Map.Entry<String, byte[]> e : enc.entrySet()) {
            targetConfigurations.put(e.getKey(), new ValueEntry(e.getValue()));
        }

        String resName = (String) Serializer.readObject(in);
        // The target bytes are read with readBytes rather than readObject, to match the writeBytes
        // call in toBytes.
        byte[] resData = Serializer.readBytes(in);
        // A target comes back only when both a name and non-empty bytes were stored; a
        // TargetTrigger whose own bytes are empty reads back as null.
        target = resName != null && resData.length > 0 ? new TargetTrigger(resName, resData) : null;

        targetPostScript = (String) Serializer.readObject(in);
        scriptNextStep = (String) Serializer.readObject(in);
        nextStep = (String) Serializer.readObject(in);

        // The stream reads from an in-memory array. A close failure is only printed, and the
        // fields already decoded are kept.
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getContextMappingOut() {
        return contextMappingOut;
    }

    public String getNextStep() {
        return nextStep;
    }

    public String getScriptNextStep() {
        return scriptNextStep;
    }

    public Map<String, ValueEntry> getTargetConfigurations() {
        return targetConfigurations;
    }

    public String getTargetPostScript() {
        return targetPostScript;
    }

    public String getTargetPreScript() {
        return targetPreScript;
    }

    public TargetTrigger getTarget() {
        return target;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            Serializer.writeObject(out, contextMappingOut);
            Serializer.writeObject(out, targetPreScript);

            Map<String, byte[]> enc = new HashMap<>();
            // A null targetConfigurations map throws here and comes out as a RuntimeException from
            // the catch below.
            for (Map.Entry<String, ValueEntry> e : targetConfigurations.entrySet()) {
                enc.put(e.getKey(), e.getValue().toBytes());
            }
            Serializer.writeObject(out, enc);

            // A missing target is written as a null name plus an empty byte array, which the
            // reader turns back into null.
            Serializer.writeObject(out, target != null ? target.getName() : null);
            Serializer.writeBytes(out, target != null ? target.toBytes() : new byte[0]);

            // The last three strings are written after the target, so the reader reaches them only
            // after it has consumed the target's name and bytes.
            Serializer.writeObject(out, targetPostScript);
            Serializer.writeObject(out, scriptNextStep);
            Serializer.writeObject(out, nextStep);

            return baos.toByteArray();
        } catch (Exception e) {
            // Any write failure is rethrown as an unchecked RuntimeException, and the finally
            // block still closes the stream.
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
