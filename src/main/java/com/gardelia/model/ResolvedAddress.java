/*
 * Fixed once built: the address text, latitude and longitude are set only in the constructor and
 * only getters follow, so a stored instance keeps the values it was made with.
 */
package com.gardelia.model;

import java.io.Serializable;

/**
 * An address text together with the coordinates it was geocoded to.
 */
public class ResolvedAddress implements Serializable {

    private static final long serialVersionUID = -3959969269557736183L;

    private String address;
    private double lat;
    private double lng;

    public ResolvedAddress(String address, double lat, double lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

}
