/*
 * Records page events as string maps with page id and timestamp; tryRecordEvent also returns a
 * boolean.
 */
package com.ixlalix.operations.core;

import java.util.Map;

public interface EventRecorder {

    public void recordEvent(Integer pageId, Long timestamp, Map<String, String> records);

    public boolean tryRecordEvent(Integer pageId, Long timestamp, Map<String, String> records);

}
