package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Backed by the global user database; getAllMobileUsers drives the per-user loop in DataAccessImpl.clear.
 */
public interface UserStore extends Clearable {
    void insertOrUpdateMobileUser(String username, String passwordHash, String token, Boolean rememberMe, Boolean autoLogin, Long lastLogin) throws ClientException;

    DefaultSettings getMobileUser(String username) throws ClientException;

    List<DefaultSettings> getAllMobileUsers() throws ClientException;
}
