/*
 * Plain holder describing one SMS record by id, phone, code, send time and an int expiration
 * value. Expiration defaults to 0 when never set, and the send time stays a raw string, so any
 * timing comparison is left to the caller.
 */
package com.ixretor.phoneapp.bean;

public class SMSBean {

    private String id;
    private String phone;
    private String code;
    private int expiration;
    private String sendTime;

    public String getCode() {
        return code;
    }

    public int getExpiration() {
        return expiration;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
