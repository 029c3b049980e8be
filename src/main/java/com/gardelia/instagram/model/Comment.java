/*
 * Holds one comment's text for Gson. @Expose marks the field for a Gson set up to require that
 * annotation, and withText returns the same object so setters can be chained.
 */
package com.gardelia.instagram.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of one comment; only its text is mapped.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 5053680881821027916L;

    @Expose
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Comment withText(String text) {
        this.text = text;
        return this;
    }

}
