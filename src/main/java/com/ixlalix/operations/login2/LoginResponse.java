/*
 * Holds a login reply, either filled by Gson from the server's JSON fields or built locally
 * carrying only an error.
 */
package com.ixlalix.operations.login2;

import com.google.gson.annotations.SerializedName;
import com.ixlalix.operations.utils.StringUtil;

public class LoginResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("username")
    private String username;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("error")
    private String error;

    // Falls back to a default message if error is null or empty
    public LoginResponse(String error) {
        this(error, null);
    }

    /**
     * A null or empty error becomes defaultError, or "unknown error" when that is null, so a
     * response built here always carries an error.
     */
    public LoginResponse(String error, String defaultError) {
        this.error = StringUtil.isEmpty(error) ? (defaultError != null ? defaultError : "unknown error") : error;
    }

    /**
     * Success needs no error plus a non-empty token type and access token, which only a parsed
     * server reply can supply.
     */
    public boolean isSuccessful() {
        return StringUtil.isEmpty(error) && !StringUtil.isEmpty(tokenType) && !StringUtil.isEmpty(accessToken);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getError() {
        return this.error;
    }

    public String getUsername() { return this.username; }
}
