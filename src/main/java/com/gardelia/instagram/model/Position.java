/*
 * Stores the x and y of a user tag on the photo as Gson reads them. Both default to 0.0 when
 * missing, and the with-methods return this so both can be set in one chain.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of where a user tag sits on a photo.
 */
public class Position implements Serializable {

    private static final long serialVersionUID = -2189842992753475528L;

    @Expose
    private double x;
    @Expose
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public Position withX(double x) {
        this.x = x;
        return this;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Position withY(double y) {
        this.y = y;
        return this;
    }

}
