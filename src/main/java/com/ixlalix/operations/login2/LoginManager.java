/*
 * Tracks whether a user is logged in and whether that session came from auto-login. Construction
 * settles both flags from the stored user for the cloud settings' username. login first tries the
 * local user store: a stored token plus a matching password hash, or remember-me set both in
 * storage and in the call, logs in without the network. Otherwise it runs a LoginTask and blocks
 * on its result. On success it stores the user, selects it in the app, and unregisters the push
 * token if the active user changed. logout clears the flags but refuses when nobody is logged in,
 * or when an auto-logged-in session is targeted without permission.
 */
package com.ixlalix.operations.login2;

import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.api.UserStore;
import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.SyncSettings;
import com.ixlalix.operations.services.firebase.FCMMessagingService;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.HashUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.StringUtil;

import java.util.concurrent.ExecutionException;

public class LoginManager {

    private final AppManager app;
    private final ServiceApi store;
    /**
     * True once an automatic, local or remote login succeeds; logout sets it back to false.
     */
    private boolean loggedIn;
    /**
     * Set when the session came from auto-login or from a login with isAutoLogin; only
     * logout(true) clears it, so until then login and logout(false) refuse.
     */
    private boolean autoLoggedIn;

    public LoginManager(AppManager app) {
        this.app = app;
        this.store = app.getDataAccess();
        this.autoLoggedIn = false;
        // autoLoggedIn is set to false first because tryAutoLogin may set it; tryAutoLogin's
        // result seeds loggedIn.
        this.loggedIn = tryAutoLogin();
    }

    /**
     * Auto-login needs a stored user for the configured username with a non-empty token and both
     * remember-me and auto-login set; any exception is printed and counts as not logged in.
     */
    private boolean tryAutoLogin() {
        try {
            final UserStore files = store.getMobileUserStore();
            final DefaultSettings user = files.getMobileUser(app.getCloudSettings().getUsername());
            if (user != null && !StringUtil.isEmpty(user.getToken())) {
                if (user.getRememberMe() && user.getAutoLogin()) {
                    app.selectUser(user.getUsername());
                    autoLoggedIn = true;
                    LogUtil.debug(LogTags.of("Init", "LoginManager"), user.getUsername() + " has been auto logged-in", LogDestination.CONSOLE_ONLY, getClass());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void login(String licenseKey, String username, String password, boolean rememberMe, boolean isAutoLogin, String deviceId, String deviceInfo, Boolean clearUserSessionsFromUI) {
        try {
            LogUtil.debug(LogTags.of("LoginManager"), "loginMobileUser(username=" + username + ", licenseKey=..., password=... , isRemember= " + rememberMe + ", isAutoLogin= " + isAutoLogin
                    + ", deviceId=" + deviceId + ", deviceInfo=" + deviceInfo + ", clearUserSessions=" + clearUserSessionsFromUI + ")", LogDestination.CONSOLE_ONLY, LoginManager.class);

            boolean debug = ParseUtils.parseBooleanOrDefault("false", false);

            // Outside debug mode a second login is refused: an auto-login session gives
            // InvalidLoginError, any other active login gives UserAlreadyLoggedInError.
            if (!debug) {
                if (autoLoggedIn)
                    throw new ClientException(ClientExceptionCode.InvalidLoginError, "Cannot login user. There is an auto logged in user active.", LogTags.of("LoginManager"), null);
                else if (loggedIn)
                    throw new ClientException(ClientExceptionCode.UserAlreadyLoggedInError, "Cannot login user. Either user is already logged in or another user is still logged in.", LogTags.of("LoginManager"), null);
            }

            final Long timestamp = System.currentTimeMillis();
            // A non-empty licenseKey means registration: the username may then be empty, and
            // remember-me and auto-login are forced on.
            final boolean register = !StringUtil.isEmpty(licenseKey);
            String errorMessage = "";
            // Names are compared and stored lower-cased, e.g. "Bob" becomes "bob"; a null or empty
            // name becomes "".
            final String technicalID = (!StringUtil.isEmpty(username)) ? username.toLowerCase() : "";
            try {
                if (!register && StringUtil.isEmpty(technicalID)) {
                    throw new ClientException(ClientExceptionCode.LoginManagerEmptyTechnicalIdError, "Cannot login with empty Technical ID");
                }
                if (register) {
                    if (StringUtil.isEmpty(licenseKey))
                        throw new ClientException(ClientExceptionCode.LoginManagerRegistrationKeyError, "Cannot register with empty licenseKey");
                    rememberMe = true;
                    isAutoLogin = true;
                }

                // Holds the result of the offline check; it is then copied into the field.
                boolean loggedIn;
                final SyncSettings settings = app.getCloudSettings();
                // deviceId must not be null; it is lower-cased before being saved in the settings
                // that the task later reads.
                final String deviceIdInLowercase = deviceId.toLowerCase();
                settings.setDeviceId(deviceIdInLowercase);
                settings.setDeviceInfo(deviceInfo);
                // Read before selectUser runs, so it names the previously active user.
                final String existingUser = settings.getUsername();
                final UserStore files = store.getMobileUserStore();
                DefaultSettings user = files.getMobileUser(technicalID);
                // The offline path needs a stored token and either a stored hash or remember-me
                // both stored and requested. If both remember-me flags hold, the password is
                // skipped; e.g. stored true but passed false means the name and hash must match. A
                // failed check throws at once, with no fallback to the server.
                if (user != null && !StringUtil.isEmpty(user.getToken())
                        && (!StringUtil.isEmpty(user.getPasswordHash()) || (user.getRememberMe() && rememberMe))) {
                    if (!user.getRememberMe() || !rememberMe)
                        loggedIn = (user.getUsername().equals(technicalID) && HashUtils.passwordMatches(user.getPasswordHash(), password));
                    else
                        loggedIn = true;
                    this.loggedIn = loggedIn;
                    if (!loggedIn) { // Invalid credentials
                        throw new ClientException(ClientExceptionCode.InvalidLoginError, "Invalid credentials", LogTags.of("LoginManager"), null);
                    }
                }
                // Remote login runs only when the offline check did not set the field.
                if (!this.loggedIn) {
                    LogUtil.debug(LogTags.of("LoginManager"), "login() - remote login required ...", LogDestination.CONSOLE_ONLY, getClass());

                    // The saved push token is sent only if no other user was active before;
                    // switching users sends an empty token.
                    String firebaseToken = (!StringUtil.isEmpty(existingUser) && !technicalID.equals(existingUser)) ? "" : settings.getFirebaseToken();
                    final String passwordHash = HashUtils.passwordHash(password);
                    user = new DefaultSettings(technicalID,
                            register ? "" : passwordHash,
                            null,
                            rememberMe,
                            isAutoLogin,
                            timestamp);

                    // Falls back to the default setting when the caller passed no value
                    boolean clearUserSessions = (clearUserSessionsFromUI != null) ? clearUserSessionsFromUI : ParseUtils.parseBooleanOrDefault("false", true);
                    // execute().get() starts the AsyncTask and blocks this thread until its result
                    // arrives; interruption or task failure surface as the exceptions caught
                    // below.
                    LoginResponse loginResponse = new LoginTask(clearUserSessions, licenseKey, technicalID, password, settings.getDeviceId(), settings.getDeviceInfo(), firebaseToken).execute().get();
                    if (loginResponse != null && loginResponse.isSuccessful()) {
                        this.loggedIn = true;
                        // When the server returns a username, that name replaces the id, no
                        // password hash is kept and auto-login is set on; otherwise the
                        // lower-cased id and the new hash are kept.
                        user = new DefaultSettings(
                                !StringUtil.isEmpty(loginResponse.getUsername()) ? loginResponse.getUsername() : technicalID,
                                !StringUtil.isEmpty(loginResponse.getUsername()) ? "" : passwordHash,
                                loginResponse.getAccessToken(),
                                rememberMe,
                                !StringUtil.isEmpty(loginResponse.getUsername()) ? true : isAutoLogin,
                                timestamp);
                    } else if (loginResponse != null && !loginResponse.isSuccessful()) {
                        // A failed response's error text becomes the exception message below; a
                        // null response leaves the message empty.
                        errorMessage = loginResponse.getError();
                    }
                }
                if (!this.loggedIn) {
                    throw new ClientException(ClientExceptionCode.InvalidLoginError, errorMessage, LogTags.of("LoginManager"), null);
                }

                // A change from the previously active user unregisters the push token before the
                // new user is stored.
                boolean differentUser = (existingUser != null) && (user != null) && !existingUser.equals(user.getUsername());
                if (differentUser) {
                    FCMMessagingService.unregisterToken();
                }

                // The stored remember-me and auto-login flags come from this call's values, forced
                // on for registration, not from the user object built above.
                files.insertOrUpdateMobileUser(user.getUsername(), user.getPasswordHash(), user.getToken(), rememberMe, isAutoLogin, timestamp);

                app.selectUser(user.getUsername());
                // Only an auto-login marks autoLoggedIn and resets the session state; after that,
                // only logout(true) can end the session.
                if (isAutoLogin) {
                    autoLoggedIn = true;
                    app.getSessionState().reset();
                }
            } catch (ClientException e) {
                // ClientExceptions pass through unchanged; only the two exceptions from waiting on
                // the task are wrapped as LoginManagerError.
                throw e;
            } catch (InterruptedException e) {
                throw new ClientException(ClientExceptionCode.LoginManagerError, e.getMessage(), LogTags.of("LoginManager"), e);
            } catch (ExecutionException e) {
                throw new ClientException(ClientExceptionCode.LoginManagerError, e.getMessage(), LogTags.of("LoginManager"), e);
            }
        } catch (Throwable thrown) {
            // Every failure is rethrown as is, so callers may receive a checked ClientException
            // although login declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Outside debug mode this fails when nobody is logged in, or when the session is
     * auto-logged-in and withAutoLoggedInUser is false; true clears both flags, false clears only
     * loggedIn.
     */
    public void logout(boolean withAutoLoggedInUser) throws ClientException {
        boolean debug = ParseUtils.parseBooleanOrDefault("false", false);

        if (!debug) {
            if (!loggedIn) {
                throw new ClientException(ClientExceptionCode.InvalidLogoutError, "Cannot logout user as no user is logged in currently.", LogTags.of("LoginManager"), null);
            }
            if (!withAutoLoggedInUser) {
                if (autoLoggedIn) {
                    throw new ClientException(ClientExceptionCode.InvalidLogoutError, "Cannot logout auto logged in user.", LogTags.of("LoginManager"), null);
                }
            }
        }
        loggedIn = false;
        if (withAutoLoggedInUser) {
            autoLoggedIn = false;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // leaves unchanged; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
