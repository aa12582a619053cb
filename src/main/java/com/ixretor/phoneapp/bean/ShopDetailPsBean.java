/*
 * A serializable wrapper around one merchant picture's URL, which stays null until setPicUrl is
 * called.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

/**
 * One merchant picture.
 */
public class ShopDetailPsBean implements Serializable {

    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
