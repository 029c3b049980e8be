package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of the like count of a media item.
 */
public class Likes implements Serializable {

    private static final long serialVersionUID = -7918144562656287680L;

    @Expose
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Likes withCount(int count) {
        this.count = count;
        return this;
    }

}
