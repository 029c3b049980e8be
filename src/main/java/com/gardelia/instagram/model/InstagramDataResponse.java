package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of a media search response: the list of media items.
 */
public class InstagramDataResponse implements Serializable {

    private static final long serialVersionUID = -1531060964202100292L;

    @Expose
    private List<ImageData> data;

    public List<ImageData> getData() {
        return data;
    }

    public void setData(List<ImageData> data) {
        this.data = data;
    }

    public InstagramDataResponse withData(List<ImageData> data) {
        this.data = data;
        return this;
    }

}
