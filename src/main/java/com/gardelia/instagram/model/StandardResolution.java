package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of the standard resolution image rendition.
 */
public class StandardResolution implements Serializable {

    private static final long serialVersionUID = 598949579692167471L;

    @Expose
    private String url;
    @Expose
    private int width;
    @Expose
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public StandardResolution withUrl(String url) {
        this.url = url;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public StandardResolution withWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public StandardResolution withHeight(int height) {
        this.height = height;
        return this;
    }

}
