package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Backed by the global user database; getUsers drives the per-user loop in DataAccessImpl.clear.
 */
public interface UserStore extends Clearable {
    void saveUser(String username, String value, String otherValue, Boolean flag, Boolean otherFlag, Long timestamp) throws ClientException;

    DefaultSettings getUser(String username) throws ClientException;

    List<DefaultSettings> getUsers() throws ClientException;
}
