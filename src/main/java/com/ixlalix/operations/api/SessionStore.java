package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

/**
 * Returned by getSync and built on the per-user application data database; clearUserData clears
 * it.
 */
public interface SessionStore extends Clearable {
    int countMessages(Integer applicationId) throws ClientException;

    List<PushMessage> getOpenMessages(Integer applicationId) throws ClientException;

    void deleteMessage(Integer applicationId, Long messageId) throws ClientException;

    List<PushMessage> getAllMessages(Integer applicationId) throws ClientException;

    void saveMessage(Integer applicationId, Long messageId, String type, String content, Map<String, String> properties) throws ClientException;

    void deleteMessages(Integer applicationId) throws ClientException;
}
