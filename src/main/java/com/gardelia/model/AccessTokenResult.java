/*
 * Gson-mapped result of the token exchange: the JSON access_token value goes into accessToken and
 * the user object into user. The with-methods set a field and return this for chaining.
 */
package com.gardelia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccessTokenResult implements Serializable {

    private static final long serialVersionUID = -904925580123896662L;

    /**
     * SerializedName maps the snake_case JSON key onto this camelCase field; without it Gson would
     * look for a key named accessToken and leave the field null.
     */
    @Expose
    @SerializedName(value = "access_token")
    private String accessToken;
    @Expose
    private InstagramUser user;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public AccessTokenResult withAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public InstagramUser getUser() {
        return user;
    }

    public void setUser(InstagramUser user) {
        this.user = user;
    }

    public AccessTokenResult withUser(InstagramUser user) {
        this.user = user;
        return this;
    }

}
