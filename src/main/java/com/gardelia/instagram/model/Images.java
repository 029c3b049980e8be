/*
 * Groups a media item's low_resolution and standard_resolution renditions, with @SerializedName
 * binding those keys to the fields. Either field is null when its key is missing, so a caller
 * choosing a thumbnail or full image must check it before calling getUrl.
 */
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
    private ImageResolution lowResolution;
    @Expose
    @SerializedName(value = "standard_resolution")
    private ImageResolution standardResolution;

    public ImageResolution getLowResolution() {
        return lowResolution;
    }

    public void setLowResolution(ImageResolution lowResolution) {
        this.lowResolution = lowResolution;
    }

    public Images withLowResolution(ImageResolution lowResolution) {
        this.lowResolution = lowResolution;
        return this;
    }

    public ImageResolution getStandardResolution() {
        return standardResolution;
    }

    public void setStandardResolution(ImageResolution standardResolution) {
        this.standardResolution = standardResolution;
    }

    public Images withStandardResolution(ImageResolution standardResolution) {
        this.standardResolution = standardResolution;
        return this;
    }

}
