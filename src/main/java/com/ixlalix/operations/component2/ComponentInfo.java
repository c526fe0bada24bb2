package com.ixlalix.operations.component2;

import java.util.Map;

/**
 * Plain holder; every field is boxed or a reference and may be null. The options map is kept and
 * returned by reference, so changes made through getOptions are seen by every holder of this
 * object.
 */
public class ComponentInfo {
    private Integer order;
    private String name;
    private String label;
    private String path;
    private String kind;
    private Map<String, String> options;
    private Integer level;
    private String version;
    private String description;
    private Long timestamp;

    public ComponentInfo(Integer order, String name, String label, String path, String kind, Map<String, String> options, Integer level, String version, String description, Long timestamp) {
        this.order = order;
        this.name = name;
        this.label = label;
        this.path = path;
        this.kind = kind;
        this.options = options;
        this.level = level;
        this.version = version;
        this.description = description;
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getLevel() {
        return level;
    }
}
