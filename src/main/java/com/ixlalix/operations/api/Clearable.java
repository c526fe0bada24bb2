/*
 * Wipe operation DataAccessImpl calls on every store when clearing data.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

public interface Clearable {
    void clear() throws ClientException;
}
