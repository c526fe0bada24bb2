package com.ixlalix.operations.component2;

import java.util.Map;

/**
 * Collect specifications of a component entry
 */
public class ComponentSpec {
    private Integer order;
    private Integer revision;
    private String name;
    private Integer size;
    private Map<String, SpecTypes.Parameter> inputs;
    private Map<String, SpecTypes.Parameter> outputs;

    private byte[] data;

    /**
     * Stores every argument as given; the maps and the data array are kept by reference, not
     * copied.
     */
    public ComponentSpec (Integer order,
                          Integer revision,
                          String name,
                          Integer size,
                          Map<String, SpecTypes.Parameter> inputs,
                          Map<String, SpecTypes.Parameter> outputs,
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

    public Map<String, SpecTypes.Parameter> getOutputs() {
        return outputs;
    }

    public String getName() {
        return name;
    }

    public Map<String, SpecTypes.Parameter> getInputs() {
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
