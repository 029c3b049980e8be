/*
 * Pairs the comment count from the answer with the list of comments sent. Nothing here keeps count
 * equal to the list's size, and data stays null when its key is absent.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the comment count and comments of a media item.
 */
public class Comments implements Serializable {

    private static final long serialVersionUID = -3424078864451443613L;

    @Expose
    private int count;
    @Expose
    private List<Comment> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Comments withCount(int count) {
        this.count = count;
        return this;
    }

    public List<Comment> getData() {
        return data;
    }

    public void setData(List<Comment> data) {
        this.data = data;
    }

    public Comments withData(List<Comment> data) {
        this.data = data;
        return this;
    }

}
