/*
 * Declares per-application push message storage keyed by application id and timestamp, with
 * counting, listing, popping and deletion. DataAccessImpl builds it as PushMessageStore on the
 * per-user application data database.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

/**
 * Returned by getPushMessageStore and built on the per-user application data database; clearUserData clears
 * it.
 */
public interface SessionStore extends Clearable {
    int countPendingPushMessages(Integer applicationId) throws ClientException;

    List<PushMessage> getPushMessages(Integer applicationId) throws ClientException;

    void deletePushMessage(Integer applicationId, Long timeStampEpochMillis) throws ClientException;

    List<PushMessage> popPushMessages(Integer applicationId) throws ClientException;

    /**
     * A message is identified by application id and its epoch-millisecond timestamp, the same pair
     * deletePushMessage takes.
     */
    void insertOrUpdatePushMessage(Integer applicationId, Long timeStampEpochMillis, String title, String rawJsonMessage, Map<String, String> rawDataMap) throws ClientException;

    void deletePushMessages(Integer applicationId) throws ClientException;
}
