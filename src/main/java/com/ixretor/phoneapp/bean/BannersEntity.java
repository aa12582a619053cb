package com.ixretor.phoneapp.bean;

import java.io.Serializable;

/**
 * One banner, also used for the goods-detail pictures. All fields are null until set.
 */
public class BannersEntity implements Serializable {

    private String id;

    private String pic;

    private String picUrl;

    /**
     * The banner's kind, which decides what a tap opens: "1" the banner goods list, "2" the banner
     * merchant list, "3" a poster, "4" a content page.
     */
    private String type;

    private String url;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
