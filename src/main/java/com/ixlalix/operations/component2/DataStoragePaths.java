package com.ixlalix.operations.component2;

/**
 * Where a data area lives on disk: its database, and its cache and log folders (either may be null).
 */
public class DataStoragePaths {
    private final String dataPath;
    private final String cachePath;
    private final String logPath;

    public DataStoragePaths(String dataPath, String cachePath, String logPath) {
        this.dataPath = dataPath;
        this.cachePath = cachePath;
        this.logPath = logPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getLogPath() {
        return logPath;
    }
}
