/*
 * Holds the two thresholds for the rating prompt, a day count and a launch count. Each setter
 * returns the same object, so calls can be chained.
 */
package com.gardelia.rating;

public class RateConfig {
    private int days;
    private int launches;

    public RateConfig() {
    }

    public RateConfig setDays(int days) {
        this.days = days;
        return this;
    }

    public RateConfig setLaunches(int launches) {
        this.launches = launches;
        return this;
    }

    public int getDays() {
        return days;
    }

    public int getLaunches() {
        return launches;
    }

}
