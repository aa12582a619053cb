/*
 * Serializable profile of one user: identity fields, contact and personal details, a score, two
 * token strings and a user type, each a String with a plain getter and setter. No field is
 * validated or derived from another, so null or empty values are stored as given. Because the
 * class is Serializable, every field, the tokens and idCard included, is written out whenever an
 * instance is serialized.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    /**
     * appToken and tvToken are separate fields; setting one never touches the other.
     */
    private String  appToken;

    private String  birthday;

    private String  id;

    private String  idCard;

    private String  info;

    private String  nickName;

    private String  phone;

    private String  realName;

    /**
     * Score is text, not a number, so parse it before adding or comparing.
     */
    private String  score;

    /**
     * sex and sexStr are set independently; nothing here keeps the two consistent.
     */
    private String  sex;

    private String  sexStr;

    private String  tvToken;

    private String  userImage;

    private String  userType;

    public String getAppToken() {
        return appToken;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getInfo() {
        return info;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRealName() {
        return realName;
    }

    public String getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public String getSexStr() {
        return sexStr;
    }

    public String getTvToken() {
        return tvToken;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserType() {
        return userType;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSexStr(String sexStr) {
        this.sexStr = sexStr;
    }

    public void setTvToken(String tvToken) {
        this.tvToken = tvToken;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

}
