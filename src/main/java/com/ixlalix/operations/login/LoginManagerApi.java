/*
 * Bridges client calls to login state. handle dispatches numeric method ids to the login manager,
 * the current user, cloud settings and the mobile user store, and serializes users to JSON before
 * returning them. getMethodIds publishes the name-to-id table per API version, with version 2
 * adding ids 5 and 6 to version 1's four. handlerType only changes what login and logout return.
 */
package com.ixlalix.operations.login;

import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.serializer.JsonSerializer2;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.util.HashMap;
import java.util.Map;

public class LoginManagerApi extends ApiBase {

    public LoginManagerApi(AppManager ami) {
        super(ami);
    }

    @Override
    public Object handle(int handlerType, short methodId, Map<String, Object> parameters) throws ClientException {
        switch(methodId) {
            case 1:
                return operations.getLoginManager().isLoggedIn();
            case 2:
                return JsonSerializer2.userToJson(operations.getCurrentUser());
            case 3:
                String licenseKey = (String)getParamOrDefault("licenseKey", parameters, null);
                String username = (String)getParamOrDefault("username", parameters, null);
                String password = (String)getParamOrDefault("password", parameters, null);
                // The two flags default to false, but clearUserSessions defaults to null, so login
                // receives a null forceRead when the client omits it. The device id and device
                // info default to empty strings rather than null.
                Boolean isRemember = (Boolean) getParamOrDefault("isRemember", parameters, false);
                Boolean isAutoLogin = (Boolean) getParamOrDefault("isAutoLogin", parameters, false);
                String id = (String)getParamOrDefault("deviceId", parameters, "");
                String info = (String)getParamOrDefault("deviceInfo", parameters, "");
                Boolean forceRead = (Boolean) getParamOrDefault("clearUserSessions", parameters, null);

                // Nothing is read back from login here. For handler type 1, a call that completes
                // without throwing is reported as TRUE.
                operations.getLoginManager().login(
                        licenseKey, username, password, isRemember, isAutoLogin, id, info, forceRead);
                // Handler type 1 gets an explicit TRUE on success, while every other handler type
                // gets null.
                if (handlerType == 1) {
                    return Boolean.TRUE;
                }
                return null;
            case 4:
                // Logout goes through operations directly rather than the login manager, and it
                // follows the same handlerType rule as login for its result.
                operations.logout();
                if (handlerType == 1) {
                    return Boolean.TRUE;
                }
                return null;
            case 5:
                // Reads the username from cloud settings, not from the logged-in user object
                // returned by id 2.
                return operations.getCloudSettings().getUsername();
            case 6:
                // Returns every mobile user in the store as JSON, not only the current one.
                return JsonSerializer2.usersToJson(operations.getDataAccess().getMobileUserStore().getAllMobileUsers());
            default:
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError, "Unsupported methodId: " + methodId, LogTags.of("LoginManagerAPI"), null);
        }
    }

    @Override
    protected Map<String, Short> getMethodIds(short versionId) {
        Map<String, Short> methodIds = new HashMap<>();
        // handle does not check the version, so ids 5 and 6 are served whatever the version; only
        // this name table differs, with version 1 lacking getCurrentUsername and
        // getAllMobileUsers.
        switch (versionId) {
            case 1:
                methodIds.put("isLoggedIn", Short.valueOf((short) 1));
                methodIds.put("getCurrentMobileUser", Short.valueOf((short) 2));
                methodIds.put("login", Short.valueOf((short) 3));
                methodIds.put("logout", Short.valueOf((short) 4));
                break;
            case 2:
                methodIds.put("isLoggedIn", Short.valueOf((short) 1));
                methodIds.put("getCurrentMobileUser", Short.valueOf((short) 2));
                methodIds.put("login", Short.valueOf((short) 3));
                methodIds.put("logout", Short.valueOf((short) 4));
                methodIds.put("getCurrentUsername", Short.valueOf((short) 5));
                methodIds.put("getAllMobileUsers", Short.valueOf((short) 6));
                break;
            default:
                break;
        }
        return methodIds;
    }
}
