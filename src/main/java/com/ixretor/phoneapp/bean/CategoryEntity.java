/*
 * A serializable holder for one home-page category's id, image and name, read and written only
 * through plain getters and setters. Every field stays null until its setter is called, so readers
 * must handle null.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

/**
 * A home-page category. Serializable like the HomeBean that holds it.
 */
public class CategoryEntity implements Serializable {

    private String id;

    private String imageP;

    private String name;

    public String getId() {
        return id;
    }

    public String getImageP() {
        return imageP;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageP(String imageP) {
        this.imageP = imageP;
    }

    public void setName(String name) {
        this.name = name;
    }
}
