/*
 * Takes the coordinates of a location lookup answer as text, exactly as Gson reads them. A missing
 * key leaves its field null, so code that turns these into numbers must handle null as well as
 * text that is not a number.
 */
package com.gardelia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of the location lookup response; coordinates arrive as strings.
 */
public class LocationResponse implements Serializable {

    private static final long serialVersionUID = -5243931374339390163L;

    @Expose
    private String latitude;
    @Expose
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public LocationResponse withLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public LocationResponse withLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

}
