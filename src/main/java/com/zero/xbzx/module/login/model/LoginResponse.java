/*
 * Gson target for an OAuth token reply: @SerializedName maps the snake_case JSON keys to the
 * camelCase fields.
 */
package com.zero.xbzx.module.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token reply of auth/oauth/token and auth/mobile/token.
 */
public class LoginResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * A primitive int, so a reply without expires_in leaves it 0; by OAuth 2.0 convention the
     * value is in seconds.
     */
    @SerializedName("expires_in")
    private int expiresIn;
    /**
     * Has no annotation, so Gson matches it by the field name "scope".
     */
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
