package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of a user tagged in a photo; only the username is mapped.
 */
public class UserOnPhoto implements Serializable {

    private static final long serialVersionUID = -79644063720352516L;

    @Expose
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public UserOnPhoto withUsername(String username) {
        this.username = username;
        return this;
    }

}
