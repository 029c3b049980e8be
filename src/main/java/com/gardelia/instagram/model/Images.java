package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the image renditions of a media item.
 */
public class Images implements Serializable {

    private static final long serialVersionUID = 5926761980175797307L;

    @Expose
    @SerializedName(value = "low_resolution")
    private LowResolution lowResolution;
    @Expose
    @SerializedName(value = "standard_resolution")
    private StandardResolution standardResolution;

    public LowResolution getLowResolution() {
        return lowResolution;
    }

    public void setLowResolution(LowResolution lowResolution) {
        this.lowResolution = lowResolution;
    }

    public Images withLowResolution(LowResolution lowResolution) {
        this.lowResolution = lowResolution;
        return this;
    }

    public StandardResolution getStandardResolution() {
        return standardResolution;
    }

    public void setStandardResolution(StandardResolution standardResolution) {
        this.standardResolution = standardResolution;
    }

    public Images withStandardResolution(StandardResolution standardResolution) {
        this.standardResolution = standardResolution;
        return this;
    }

}
