package com.ixretor.phoneapp.bean;

import java.io.Serializable;

/**
 * The start page ad. filePath is the image URL as the server sends it, and the local file path
 * once StartPageService has downloaded it. timer is the display time in milliseconds.
 */
public class LoadingBean implements Serializable {

    private String filePath;

    private String id;

    private int timer;

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public int getTimer() {
        return timer;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }
}
