/*
 * Maps a user object from an answer through Gson. @SerializedName binds the full_name and
 * profile_picture keys to camelCase fields, while id and username match their keys directly.
 * ImageData uses the same type for each media item's author, so a missing key leaves its field
 * null in either place. The setters return nothing, and the with-methods set the same field and
 * return this for chaining.
 */
package com.gardelia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the authorized user returned with the access token.
 */
public class InstagramUser implements Serializable {

    private static final long serialVersionUID = -6106316218168474172L;

    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    @SerializedName(value = "full_name")
    private String fullName;
    @Expose
    @SerializedName(value = "profile_picture")
    private String profilePicture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InstagramUser withId(String id) {
        this.id = id;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public InstagramUser withUsername(String username) {
        this.username = username;
        return this;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public InstagramUser withFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public InstagramUser withProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
        return this;
    }

}
