/*
 * Maps one media item from a search answer through Gson. @SerializedName binds the snake_case keys
 * created_time and users_in_photo to camelCase fields, and nested objects become the Location,
 * Likes, Comments, Images and InstagramUser models. Every field is a reference type, so any key
 * missing from the answer leaves its field null. Each field has a getter, a setter and a
 * with-method that returns this for chained building.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gardelia.model.InstagramUser;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one media item with its location, counts, images, tags and author.
 */
public class ImageData implements Serializable {

    private static final long serialVersionUID = -4345383487241201089L;

    @Expose
    private String id;
    /**
     * Kept as the string the answer carries; turning it into a date or a number is left to the
     * caller.
     */
    @Expose
    @SerializedName(value = "created_time")
    private String createdTime;
    /**
     * Null for an item sent without a location, so it must be checked before its latitude or
     * longitude is read.
     */
    @Expose
    private Location location;
    @Expose
    private Likes likes;
    @Expose
    private Comments comments;
    @Expose
    private Images images;
    @Expose
    @SerializedName(value = "users_in_photo")
    private List<UsersInPhoto> usersInPhoto;
    @Expose
    private List<String> tags;
    /**
     * Uses the same InstagramUser model as the token answer, so the author's name and picture come
     * from the username and profile_picture keys.
     */
    @Expose
    private InstagramUser user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImageData withId(String id) {
        this.id = id;
        return this;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public ImageData withCreatedTime(String createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ImageData withLocation(Location location) {
        this.location = location;
        return this;
    }

    public Likes getLikes() {
        return likes;
    }

    public void setLikes(Likes likes) {
        this.likes = likes;
    }

    public ImageData withLikes(Likes likes) {
        this.likes = likes;
        return this;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public ImageData withComments(Comments comments) {
        this.comments = comments;
        return this;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public ImageData withImages(Images images) {
        this.images = images;
        return this;
    }

    public List<UsersInPhoto> getUsersInPhoto() {
        return usersInPhoto;
    }

    public void setUsersInPhoto(List<UsersInPhoto> usersInPhoto) {
        this.usersInPhoto = usersInPhoto;
    }

    public ImageData withUsersInPhoto(List<UsersInPhoto> usersInPhoto) {
        this.usersInPhoto = usersInPhoto;
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public ImageData withTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public InstagramUser getUser() {
        return user;
    }

    public void setUser(InstagramUser user) {
        this.user = user;
    }

    public ImageData withUser(InstagramUser user) {
        this.user = user;
        return this;
    }

}
