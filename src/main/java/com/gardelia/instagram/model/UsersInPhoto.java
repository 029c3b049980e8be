/*
 * Holds one user tagged in a photo and where the tag sits, as a Serializable bean that Gson fills;
 * each with-method sets its field and returns this so calls can be chained.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UsersInPhoto implements Serializable {

    private static final long serialVersionUID = 677752947586835916L;

    @Expose
    private Position position;
    @Expose
    private UserOnPhoto user;

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * Same as setPosition but returns this, so a caller can write withPosition(p).withUser(u).
     */
    public UsersInPhoto withPosition(Position position) {
        this.position = position;
        return this;
    }

    public UserOnPhoto getUser() {
        return user;
    }

    public void setUser(UserOnPhoto user) {
        this.user = user;
    }

    public UsersInPhoto withUser(UserOnPhoto user) {
        this.user = user;
        return this;
    }

}
