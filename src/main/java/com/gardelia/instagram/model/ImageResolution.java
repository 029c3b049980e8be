/*
 * Holds one rendition's address and pixel size as Gson reads them. Width and height are primitive
 * ints and stay 0 when the answer omits them, while url stays null. Each with-method returns this
 * for chaining.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of one image rendition (low or standard resolution).
 */
public class ImageResolution implements Serializable {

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

    public ImageResolution withUrl(String url) {
        this.url = url;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ImageResolution withWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ImageResolution withHeight(int height) {
        this.height = height;
        return this;
    }

}
