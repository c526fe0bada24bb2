/*
 * Tests the rules that login rests on: offline login against the stored user record, refusing a
 * second login while a session is active, and moving on to the next cloud host when one cannot be
 * reached. form builds the parameter list for user demo with a given password and remember and
 * auto-login flags. The tests reach the stored user directly through the mobile user store when
 * they need to change its hash.
 */
package com.ixlalix.operations.login2;

import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.api.UserStore;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.HashUtils;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules LoginManager's login rests on: the stored user, one session at a time, the cloud hosts. */
public class LoginManagerTest extends AppTestBase {

    private Object[] form(String password, boolean remember, boolean autoLogin) {
        return new Object[]{"username", "demo", "password", password, "isRemember", remember, "isAutoLogin", autoLogin, "deviceId", "d"};
    }

    @Test
    public void aKnownUserLogsInOfflineWithTheStoredPasswordHashOrAsRemembered() throws Exception {
        // The first login has to reach the cloud to create the stored user with remember set; the
        // cloud is then stopped, so every later login in this test is offline.
        call("LoginManager", 1, "login", form("demo123", true, false));
        call("LoginManager", 1, "logout");
        cloud.stop();
        // Offline, a wrong password is refused, while a null password is let in because the user
        // was remembered.
        assertTrue(callError("LoginManager", 1, "login", form("nope", false, false)).contains("Invalid credentials"));
        assertEquals("true", call("LoginManager", 1, "login", form(null, true, false)));
        call("LoginManager", 1, "logout");
        // The right password without remember also logs in offline, checked against the stored
        // hash.
        assertEquals("true", call("LoginManager", 1, "login", form("demo123", false, false)));
        assertEquals("true", call("LoginManager", 2, "isLoggedIn"));
        // a hash stored before salting, a plain SHA-256 one, still lets its user in
        call("LoginManager", 1, "logout");
        UserStore users = AppManager.getInstance().getDataAccess().getMobileUserStore();
        // The stored token is written back unchanged, so only the hash format differs for the
        // logins that follow.
        users.insertOrUpdateMobileUser("demo", HashUtils.sha256Hex("demo123"), users.getMobileUser("demo").getToken(), false, false, 0L);
        assertTrue(callError("LoginManager", 1, "login", form("nope", false, false)).contains("Invalid credentials"));
        assertEquals("true", call("LoginManager", 1, "login", form("demo123", false, false)));
    }

    @Test
    public void aSecondLoginIsRefusedWhileAUserIsLoggedIn() {
        call("LoginManager", 1, "login", form("demo123", false, false));
        // A second login while one user is logged in fails; when that user logged in
        // automatically, the error text says so.
        assertTrue(callError("LoginManager", 1, "login", form("demo123", false, false)).contains("UserAlreadyLoggedInError"));
        call("LoginManager", 1, "logout");
        call("LoginManager", 1, "login", form("demo123", true, true));
        assertTrue(callError("LoginManager", 1, "login", form("demo123", false, false)).contains("auto logged in user"));
    }

    @Test
    public void anUnreachableCloudHostHandsTheNextLoginToTheNextHost() throws Exception {
        int dead;
        // Binding port 0 gets a free loopback port, which closes again when the try block ends, so
        // nothing is listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = socket.getLocalPort();
        }
        // The dead host comes first, so after restartApp the first login fails on it and the next
        // login succeeds on the working cloud host.
        AppManager.getInstance().getCloudSettings().setCloudHosts(new String[]{"http://127.0.0.1:" + dead, cloud.getUrl()});
        restartApp();
        assertTrue(callError("LoginManager", 1, "login", form("demo123", false, false)).contains("InvalidLoginError"));
        assertEquals("true", call("LoginManager", 1, "login", form("demo123", false, false)));
    }
}
