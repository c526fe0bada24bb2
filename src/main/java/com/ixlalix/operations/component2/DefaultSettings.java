package com.ixlalix.operations.component2;

/**
 * A mobile user as stored on the device; EMPTY is the blank instance.
 */
public class DefaultSettings {

    /**
     * Blank strings, both flags false and lastLogin zero.
     */
    public static DefaultSettings EMPTY = new DefaultSettings("", "", "", false, false, 0L);

    private final String username;
    private final String passwordHash;
    private final String token;
    private final boolean rememberMe;
    private final boolean autoLogin;
    private final long lastLogin;

    /**
     * The Boolean and Long arguments are unboxed into primitives, so passing null for rememberMe,
     * autoLogin or lastLogin throws NullPointerException.
     */
    public DefaultSettings(String username, String passwordHash, String token, Boolean rememberMe, Boolean autoLogin, Long lastLogin) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.token = token;
        this.rememberMe = rememberMe;
        this.autoLogin = autoLogin;
        this.lastLogin = lastLogin;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public Boolean getAutoLogin() {
        return autoLogin;
    }

    public Boolean getRememberMe() {
        return rememberMe;
    }

}
