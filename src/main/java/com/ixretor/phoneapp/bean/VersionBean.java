/*
 * Describes the newest published app version: a numeric versionCode, a display name, a description
 * text and the apk download URL. The fields are plain data with setters; versionCode is 0 and the
 * strings are null until set.
 */
package com.ixretor.phoneapp.bean;

/**
 * The latest app version; url is where its apk is downloaded from.
 */
public class VersionBean {

    private String url;

    private int versionCode;

    private String versionDesc;

    private String versionName;

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
