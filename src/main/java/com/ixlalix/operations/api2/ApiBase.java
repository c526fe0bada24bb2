/*
 * Base for each manager API. It holds AppManager and its data-access session for subclasses, and
 * at construction asks the subclass for one name-to-id table per supported API version.
 * getMethodId turns a version and method name into the id that handle switches on, and
 * getParamOrDefault reads request parameters with a fallback.
 */
package com.ixlalix.operations.api2;

import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.ClientException;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public abstract class ApiBase {

	
	/**
	 * Each version listed here is passed to getMethodIds in the constructor; a lookup for any
	 * other version returns Short.MIN_VALUE.
	 */
	public static short[] supportedApiVersions = new short[] { 1, 2 };

	// ----------------------------------------------------------------------------------------------------

	protected AppManager operations;
	protected ServiceApi session;

	// ----------------------------------------------------------------------------------------------------

	private Map<Short, Map<String, Short>> methodIds;

	// ----------------------------------------------------------------------------------------------------

	protected ApiBase(AppManager operations) {
		this.operations = operations;
		this.session = operations.getDataAccess();

		this.methodIds = new HashMap<Short, Map<String, Short>>();
		for (short v : ApiBase.supportedApiVersions) {
			// getMethodIds runs here, before the subclass constructor body, so an implementation
			// may rely only on its version argument and constants.
			this.methodIds.put(v, getMethodIds(v));
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// PUBLIC methods that are implemented by the API specific classes

	public abstract Object handle(int requestId, short methodId, Map<String, Object> params)
			throws ClientException, MalformedURLException;

	protected abstract Map<String, Short> getMethodIds(short apiVersion);

	// ----------------------------------------------------------------------------------------------------

	public short getMethodId(short apiVersion, String methodName) {

		if (this.methodIds.containsKey(apiVersion)) {
			var ids = this.methodIds.get(apiVersion);
			if (ids.containsKey(methodName)) {
				return ids.get(methodName);
			}
		}

		// Short.MIN_VALUE is the not-found sentinel that ClientApi checks; every id the shown
		// managers publish is a small positive number, so it cannot collide.
		return Short.MIN_VALUE;
	}

	// ----------------------------------------------------------------------------------------------------

	protected Object getParamOrDefault(String paramName, Map<String, Object> params, Object defaultValue) {

		if ((params != null) && (params.containsKey(paramName))) {

			Object value = params.get(paramName);

			// A key present with a null value also gets the default, so {"x": null} read with
			// default 5 yields 5.
			if (value != null) {
				defaultValue = value;
			}
		}

		return defaultValue;
	}
}
