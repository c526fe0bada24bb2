/*
 * Checks the LoginManager API against the cloud server the tests run with: a successful login, the
 * errors for bad input, logout, importing database files on first login, and auto-login after a
 * restart. Each test starts with nobody logged in. The login helper sets both remember and
 * auto-login from one flag, and syncStatus calls the cloud's sync endpoint directly to learn
 * whether the token kept by the app is still accepted.
 */
package com.ixlalix.operations.login;

import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.HashUtils;

import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The LoginManager API through ClientApi against the cloud stand-in. */
public class LoginManagerApiTest extends AppTestBase {

    /**
     * isRemember and isAutoLogin both take autoLogin, so true gives a remembered user that logs in
     * automatically; the fixed deviceId lets the cloud's login record be checked for it.
     */
    private String login(String username, String password, boolean autoLogin) {
        return call("LoginManager", 1, "login", "username", username, "password", password,
                "isRemember", autoLogin, "isAutoLogin", autoLogin, "deviceId", "Device-1", "deviceInfo", "test device");
    }

    /** The HTTP status the cloud gives a sync request carrying this bearer token (401: token unknown). */
    private int syncStatus(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.getUrl() + "/data/mobile/sync").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // Closing the empty output stream sends the POST without a body before the status code is
        // read.
        c.getOutputStream().close();
        return c.getResponseCode();
    }

    @Test
    public void loginWithAKnownUserKeepsTheTokenAndSelectsTheUser() throws Exception {
        assertEquals("false", call("LoginManager", 2, "isLoggedIn"));
        // The login is given as Demo but the current user is demo, so usernames are matched
        // without regard to case.
        assertEquals("true", login("Demo", "demo123", false));
        assertEquals("true", call("LoginManager", 2, "isLoggedIn"));
        assertEquals("demo", call("LoginManager", 2, "getCurrentUsername"));
        assertTrue(call("LoginManager", 2, "getCurrentMobileUser").contains("\"username\":\"demo\""));
        assertTrue(call("LoginManager", 2, "getAllMobileUsers").contains("\"demo\""));
        DefaultSettings user = AppManager.getInstance().getCurrentUser();
        // The stored hash differs from a plain SHA-256 of the password and has the form of 32 hex
        // digits, a colon and 64 hex digits, so a salt is kept with the digest.
        assertNotEquals(HashUtils.sha256Hex("demo123"), user.getPasswordHash());
        assertTrue(user.getPasswordHash().matches("[0-9a-f]{32}:[0-9a-f]{64}"));
        // The token stored for the user is accepted by the cloud's sync endpoint.
        assertNotEquals(401, syncStatus(user.getToken()));
        // The cloud recorded the login with the device id in lower case, device-1 for Device-1.
        String kept = new String(Files.readAllBytes(new File(cloudData, "received/demo/logins.jsonl").toPath()));
        assertTrue(kept, kept.contains("device-1"));
    }

    @Test
    public void wrongPasswordEmptyUsernameAndLicenceKeyAnswerErrors() {
        // A wrong password, an empty username and a licence key each fail with their own error
        // text, and afterwards no user is logged in or stored, so getAllMobileUsers answers {}.
        String wrong = callError("LoginManager", 2, "login", "username", "demo", "password", "nope", "deviceId", "d");
        assertTrue(wrong, wrong.contains("InvalidLoginError") && wrong.contains("Invalid username or password"));
        assertTrue(callError("LoginManager", 2, "login", "username", "", "password", "x", "deviceId", "d")
                .contains("LoginManagerEmptyTechnicalIdError"));
        String licence = callError("LoginManager", 2, "login", "licenseKey", "KEY-1", "deviceId", "d");
        assertTrue(licence, licence.contains("InvalidLoginError") && licence.contains("licence key"));
        assertEquals("false", call("LoginManager", 2, "isLoggedIn"));
        assertEquals("{}", call("LoginManager", 2, "getAllMobileUsers"));
    }

    @Test
    public void logoutEndsTheSession() {
        // Logout with nobody logged in is an error; after a real logout, the current-user getters
        // answer the text null.
        assertTrue(callError("LoginManager", 2, "logout").contains("InvalidLogoutError"));
        login("demo", "demo123", false);
        assertEquals("true", call("LoginManager", 1, "logout"));
        assertEquals("false", call("LoginManager", 2, "isLoggedIn"));
        assertEquals("null", call("LoginManager", 2, "getCurrentUsername"));
        assertEquals("null", call("LoginManager", 2, "getCurrentMobileUser"));
    }

    @Test
    public void theFirstLoginImportsWhatLiesInTheImportFolder() throws Exception {
        // A file placed in the #import folder before the first login appears in the database
        // folder with the username and # put in front of its name.
        File importFolder = new File(activity.getFilesDir(), "#import");
        importFolder.mkdirs();
        Files.writeString(new File(importFolder, "Extra.db").toPath(), "x");
        login("demo", "demo123", false);
        assertTrue(new File(activity.getDatabasePath("Extra.db").getParentFile(), "demo#Extra.db").exists());
    }

    @Test
    public void theUserWhoChoseAutoLoginIsLoggedInAtTheNextStart() {
        login("demo", "demo123", true);
        // restartApp keeps the stored user, so the auto-login choice alone logs it back in, and
        // the user record reports isAutologin true.
        restartApp();
        assertEquals("true", call("LoginManager", 2, "isLoggedIn"));
        assertEquals("demo", call("LoginManager", 2, "getCurrentUsername"));
        assertTrue(call("LoginManager", 2, "getCurrentMobileUser").contains("\"isAutologin\":true"));
    }
}
