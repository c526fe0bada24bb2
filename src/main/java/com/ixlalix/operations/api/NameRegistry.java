/*
 * Declares a two-way mapping between Integer owner ids and String names, read by name or by id,
 * read whole as a map keyed by id, or set per id.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

import java.util.Map;

public interface NameRegistry extends Clearable {

    Integer findId(String name) throws ClientException;
    String getName(Integer ownerId) throws ClientException;
    Map<Integer, String> getAll() throws ClientException;
	void setName(Integer ownerId, String name) throws ClientException;

}
