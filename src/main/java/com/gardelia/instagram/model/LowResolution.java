package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of the low resolution image rendition.
 */
public class LowResolution implements Serializable {

    private static final long serialVersionUID = -1195417276656617990L;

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

    public LowResolution withUrl(String url) {
        this.url = url;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public LowResolution withWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public LowResolution withHeight(int height) {
        this.height = height;
        return this;
    }

}
