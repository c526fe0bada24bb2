package com.ixlalix.operations.component2;

import java.util.Map;

import okio.ByteString;

/**
 * Collect specifications of a component entry
 */
public class ComponentSpec {
    private Integer order;
    private Integer revision;
    private String name;
    private Integer size;
    private Map<String, ByteString> inputs;
    private Map<String, ByteString> outputs;

    private byte[] data;

    /**
     * Stores every argument as given; the maps and the data array are kept by reference, not
     * copied.
     */
    public ComponentSpec (Integer order,
                          Integer revision,
                          String name,
                          Integer size,
                          Map<String, ByteString> inputs,
                          Map<String, ByteString> outputs,
                          byte[] data) {
        this.order = order;
        this.revision = revision;
        this.name = name;
        this.size = size;
        this.inputs = inputs;
        this.outputs = outputs;
        this.data = data;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getSize() {
        return size;
    }

    public Map<String, ByteString> getOutputs() {
        return outputs;
    }

    public String getName() {
        return name;
    }

    public Map<String, ByteString> getInputs() {
        return inputs;
    }

    /**
     * Never returns null: a missing array becomes a new empty one, otherwise the stored array
     * itself is returned, so writes to it change this spec.
     */
    public byte[] getData() {
        return data == null ? new byte[0] : data;
    }

    public Integer getRevision() {
        return revision;
    }
}
