/*
 * Serves the BundleManager group of client calls. Descriptors, versions and files come from the
 * session's bundle store and file store, while starting, calling and leaving bundles goes through
 * AppManager's session state. Several calls default bundlename to the current bundle and resolve
 * applicationname to an id, so a request without them refers to the running bundle. Version
 * lookups prefer the live current bundle instance and fall back to the stored descriptor, while
 * update queries use the store's temporary bundle entries. getMethodIds publishes different tables
 * for versions 1 and 2, so the reachable ids depend on the requested version.
 */
package com.ixlalix.operations.api.bundle;

import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.VersionedItem;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.bundle.instance.BundleInstance;
import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.serializer.JsonSerializer2;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BundleManagerApi extends ApiBase {

	public BundleManagerApi(AppManager operationsLib) {
		super(operationsLib);
	}

	@Override
	public Object handle(int requestId, short methodId, Map<String, Object> params) throws ClientException {

		Object result;
		switch (methodId) {
			case 1: {
				// listMainMenuBundles()
				List<BundleDescriptor> descriptors = session.getBundleStore().getMainMenuBundles();
				List<BundleDescriptor> listed = new ArrayList<BundleDescriptor>();

				for (BundleDescriptor bd : descriptors) {
					if (!operations.getSessionState().isOnCallStack(bd.getId(), bd.getBundleName())) {
						listed.add(bd);
					}
				}

				// The filtered descriptors are serialised to JSON for the caller.
				result = JsonSerializer2.applicationsToJson(listed);

				break;
			}
			case 2: {
				// getAutostartBundle()
				result = JsonSerializer2.applicationToJson(session.getBundleStore().getAutoStartBundle());
				break;
			}
			case 3: {
				// startMainMenuBundle(Integer applicationId, String bundlename)
				Integer applicationId = (Integer) getParamOrDefault("applicationId", params, null);
				String bundlename = (String) getParamOrDefault("bundlename", params, null);

				// Both parameters fall back to null when absent.
				operations.getSessionState().startBundle(applicationId, bundlename);

				return null;
			}
			case 4: {
				// getBundleVersion(String applicationname, String bundleId)

				String bundlename = (String) getParamOrDefault("bundlename", params, operations.getCurrentBundleName());
				String applicationname = (String) getParamOrDefault("applicationname", params, null);

				// bundlename falls back to the current bundle's name when absent or null, and
				// applicationname, possibly null, is resolved to an id by AppManager.
				Integer applicationId = operations.resolveAppId(applicationname);

				BundleInstance cbi = operations.getSessionState().getCurrentBundleInstance();
				// Objects.equals treats two null ids as equal, but a null bundlename never
				// matches, so that request always goes to the bundle store lookup.
				if (Objects.equals(applicationId, cbi.getApplicationId()) && (bundlename != null && bundlename.equals(cbi.getBundleName()))) {
					result = cbi.getVersion();
				} else {
					BundleDescriptor bd = session.getBundleStore().getBundle(applicationId, bundlename);

					if (bd != null) {
						result = bd.getVersion();
					} else {
						// An unknown bundle yields null rather than an error.
						result = null;
					}
				}

				break;
			}
			case 5: {
				// getBundleVersionInfo(String applicationname, String bundleId)

				String bundlename = (String) getParamOrDefault("bundlename", params, operations.getCurrentBundleName());
				String applicationname = (String) getParamOrDefault("applicationname", params, null);

				Integer applicationId = operations.resolveAppId(applicationname);

				BundleInstance cbi = operations.getSessionState().getCurrentBundleInstance();
				// Same selection as getBundleVersion, but returns the version info instead of the
				// version.
				if (Objects.equals(applicationId, cbi.getApplicationId()) && (bundlename != null && bundlename.equals(cbi.getBundleName()))) {
					result = cbi.getVersionInfo();
				} else {
					BundleDescriptor bd = session.getBundleStore().getBundle(applicationId, bundlename);

					if (bd != null) {
						result = bd.getVersionInfo();
					} else {
						result = null;
					}
				}

				break;
			}
			case 6: {
				// preloadBundle(String applicationname, String bundlename)
				String bundlename = (String) getParamOrDefault("bundlename", params, null);
				String applicationname = (String) getParamOrDefault("applicationname", params, null);

				// Id 6 is published only in the version 1 table, so version 2 callers cannot reach
				// this case by name.
				operations.getSessionState().preloadBundle(operations.resolveAppId(applicationname), bundlename);

				return null;
			}
			case 7: {
				// callBundle(String bundlename, String targetListenername, Map<Object, Object> contextData)

				String bundleId = (String) getParamOrDefault("bundlename", params, null);
				String targetListenerName = (String) getParamOrDefault("targetListenername", params, null);
				@SuppressWarnings("unchecked")
				Map<String, Object> contextData = (Map<String, Object>) getParamOrDefault("contextData", params, null);

				// Only the bundle name, listener name and context data reach callComponent; the
				// two middle arguments are always null from here.
				operations.getSessionState().callComponent(bundleId, null, null, targetListenerName, contextData);

				return null;
			}
			case 8: {
				// callTrigger(String targetTriggerId, Map<Object, Object> contextData)

				String targetTriggerName = (String) getParamOrDefault("targetTriggername", params, null);
				@SuppressWarnings("unchecked")
				Map<String, Object> contextData = (Map<String, Object>) getParamOrDefault("contextData", params, null);

				// The false flag is passed unchanged for every trigger call made through this API.
				operations.getSessionState().callTrigger(targetTriggerName, contextData, false);

				return null;
			}
			case 9: {
				// callPrevious()
				operations.getSessionState().callPrevious();
				return null;
			}
			// callNext (10) and finish (11) run identical code, both passing contextData to the
			// session state's callNext.
			case 10:
			case 11: {
				// callNext(Map<Object, Object> contextData)
				// finish(Map<Object, Object> contextData)

				@SuppressWarnings("unchecked")
				Map<String, Object> contextData = (Map<String, Object>) getParamOrDefault("contextData", params, null);

				operations.getSessionState().callNext(contextData);

				return null;
			}
			case 12: {
				// finishAll()
				operations.getSessionState().start();
				return null;
			}
			case 13: {
				// listListeners(String listenerId)
				Integer applicationId = operations.getCurrentAppId();
				// The listener lookup is limited to the current app, and a null listenername is
				// passed through to the store.
				String listenerId = (String) getParamOrDefault("listenername", params, null);

				// Returns the serialised list directly instead of through result.
				return JsonSerializer2.bundleListenersToJson(session.getBundleStore().getBundleItems(applicationId, listenerId));
			}
			case 14: {
				// listTriggers()
				Integer applicationId = operations.getCurrentAppId();
				String bundleId = operations.getCurrentBundleName();

				// Returned unserialised, exactly as the bundle store builds it.
				return session.getBundleStore().getBundleDetailList(applicationId, bundleId);
			}
			case 15: {
				// getCurrentBundleFilePath()
				Integer applicationId = operations.getCurrentAppId();
				String bundleId = operations.getCurrentBundleName();

				// The executable file record supplies the app id, bundle name and filename used to
				// resolve the file whose absolute path is returned.
				VersionedItem layer = session.getBundleFileStore().getExecutableBundleFile(applicationId, bundleId);
				File bundleFile = session.getBundleFileStore().getChildFile(layer.getApplicationId(), layer.getBundleName(), layer.getFilename());

				result = bundleFile.getAbsolutePath();

				return result;
			}
			case 16: {
				// handleAutostartBundle()
				if (!operations.getSessionState().startAutoStartBundle()) {
					throw new ClientException(
							ClientExceptionCode.BundleManagerApiAutoStartBundleError,
							"Cannot autostart bundle as the initial sync has not been successful or there does not exist a defined autostart bundle.",
							LogTags.of("BackupManagerAPI"), null);
				}

				return null;
			}
			case 17: {
				// restartCurrentBundle()
				operations.getSessionState().refresh();
				return null;
			}
			case 18: {
				// getBundleUpdateNotification()

				result = JsonSerializer2.versionInfoToJson(operations.getSessionState().takeBundleUpdateNotification());

				break;
			}
			// Ids 19 and 20 share one lookup against the temporary bundle entries and differ only
			// in returning the version or the version info.
			case 19:
			case 20: {
				// getBundleUpdateVersion(String applicationname, String bundleId)
				String bundlename = (String) getParamOrDefault("bundlename", params, operations.getCurrentBundleName());
				String applicationname = (String) getParamOrDefault("applicationname", params, null);

				Integer applicationId = operations.resolveAppId(applicationname);

				BundleDescriptor bd = session.getBundleStore().getTmpBundle(applicationId, bundlename);
				if (bd != null) {
					if (methodId == 19) {
						result = bd.getVersion();
					} else {
						result = bd.getVersionInfo();
					}
				} else {
					result = null;
				}

				break;
			}
			case 21: {
				// isBundleUpdateAvailable(String applicationname, String bundleId)

				String bundlename = (String) getParamOrDefault("bundlename", params, operations.getCurrentBundleName());
				String applicationname = (String) getParamOrDefault("applicationname", params, null);

				Integer applicationId = operations.resolveAppId(applicationname);

				result = session.getBundleStore().hasBundle(applicationId, bundlename);

				break;
			}
			case 22: {
				// commitBundleUpdate(String applicationname, String bundleId)

				String bundlename = (String) getParamOrDefault("bundlename", params, operations.getCurrentBundleName());
				String applicationname = (String) getParamOrDefault("applicationname", params, null);

				Integer applicationId = operations.resolveAppId(applicationname);

				// Uses the same hasBundle check as isBundleUpdateAvailable, so a commit is refused
				// with BundleManagerCommitBundleUpdateError exactly when that call would answer
				// false.
				if (session.getBundleStore().hasBundle(applicationId, bundlename)) {
					session.commitBundleUpdate(applicationId, bundlename);
				} else {
					throw new ClientException(
							ClientExceptionCode.BundleManagerCommitBundleUpdateError,
							"Cannot commit bundle update for applicationId=" + applicationId + ", bundlename=" + bundlename
									+ " as there is no bundle update available.",
							LogTags.of("BackupManagerAPI"), null);
				}

				return null;
			}
			default:
				throw new ClientException(ClientExceptionCode.UnsupportedMethodError, "Unsupported methodId: " + methodId,
						LogTags.of("BundleManagerAPI"), null);
		}

		// Only cases that break reach here, and their result is returned without the JSON
		// conversion that BackupManagerApi applies.
		return result;
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	protected Map<String, Short> getMethodIds(short apiVersion) {
		var methodIds = new HashMap<String, Short>();
		// Version 2 leaves out preloadBundle and adds the file path, autostart, restart and update
		// calls; version 1 maps only ids 1 to 14, including 6.
		if (apiVersion == 2) {
			methodIds.put("listMainMenuBundles", (short) 1);
			methodIds.put("getAutostartBundle", (short) 2);
			methodIds.put("startMainMenuBundle", (short) 3);
			methodIds.put("getBundleVersion", (short) 4);
			methodIds.put("getBundleVersionInfo", (short) 5);

			methodIds.put("callBundle", (short) 7);
			methodIds.put("callTrigger", (short) 8);
			methodIds.put("callPrevious", (short) 9);
			methodIds.put("callNext", (short) 10);
			methodIds.put("finish", (short) 11);
			methodIds.put("finishAll", (short) 12);
			methodIds.put("listListeners", (short) 13);
			methodIds.put("listTriggers", (short) 14);

			methodIds.put("getCurrentBundleFilePath", (short) 15);
			methodIds.put("handleAutostartBundle", (short) 16);
			methodIds.put("restartCurrentBundle", (short) 17);

			// bundle updates
			methodIds.put("getBundleUpdateNotification", (short) 18);
			methodIds.put("getBundleUpdateVersion", (short) 19);
			methodIds.put("getBundleUpdateVersionInfo", (short) 20);
			methodIds.put("isBundleUpdateAvailable", (short) 21);

			methodIds.put("commitBundleUpdate", (short) 22);
		} else if (apiVersion == 1) {
			methodIds.put("listMainMenuBundles", (short) 1);
			methodIds.put("getAutostartBundle", (short) 2);
			methodIds.put("startMainMenuBundle", (short) 3);
			methodIds.put("getBundleVersion", (short) 4);
			methodIds.put("getBundleVersionInfo", (short) 5);
			methodIds.put("preloadBundle", (short) 6);
			methodIds.put("callBundle", (short) 7);
			methodIds.put("callTrigger", (short) 8);
			methodIds.put("callPrevious", (short) 9);
			methodIds.put("callNext", (short) 10);
			methodIds.put("finish", (short) 11);
			methodIds.put("finishAll", (short) 12);
			methodIds.put("listListeners", (short) 13);
			methodIds.put("listTriggers", (short) 14);
		}
		return methodIds;
	}
}
