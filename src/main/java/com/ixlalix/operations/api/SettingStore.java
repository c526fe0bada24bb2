/*
 * Declares per-owner Long and Boolean settings addressed by owner id and key. Each getter takes a
 * caller-supplied default, and all four methods declare ClientException.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

public interface SettingStore extends Clearable {

    Long getLong(Integer ownerId, String key, Long defaultValue) throws ClientException;
    void setLong(Integer ownerId, String key, Long value) throws ClientException;

    Boolean getBoolean(Integer ownerId, String key, Boolean defaultValue) throws ClientException;
    void setBoolean(Integer ownerId, String key, Boolean value) throws ClientException;

}
