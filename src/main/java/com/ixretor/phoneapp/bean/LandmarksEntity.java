/*
 * A serializable holder for one home-page landmark's id, image and name, with plain getters and
 * setters and no checks. Every field stays null until set, so readers must handle null.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

/**
 * A home-page landmark. Serializable like the HomeBean that holds it.
 */
public class LandmarksEntity implements Serializable {

    private String id;

    private String image;

    private String name;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
