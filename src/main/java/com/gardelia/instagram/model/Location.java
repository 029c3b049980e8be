/*
 * Carries a media item's coordinates and place name as Gson reads them. Latitude and longitude are
 * primitive doubles, so an answer without them yields 0.0, which cannot be told apart from a real
 * point at 0,0. Name stays null when absent.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of the place a media item was posted from.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = -5461654369776983077L;

    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String name;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Location withLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Location withLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location withName(String name) {
        this.name = name;
        return this;
    }

}
