/*
 * Serializable description of one merchant: identity, category, landmark, contact numbers,
 * address, map coordinates, hours, payment type and a list of ShopDetailPsBean entries.
 * Numeric-looking values such as distance, coordinates, per-capita amount and visit count are
 * stored as strings, so callers parse them and must allow for null or non-numeric text. Accessors
 * are plain field reads and writes, and toString renders every field in declaration order.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.List;

public class MerchantBean implements Serializable {

    private String  id;

    private String name;

    /**
     * Category is held as both an id and a display name; setting one does not update the other.
     */
    private String categoryId;
    private String categoryName;

    /**
     * Logo reference kept as a string; no URL or path format is checked.
     */
    private String shopLogo;

    private String info;
    private String telephone;
    /**
     * Landmark follows the same id-plus-name pairing as category, with no consistency check
     * between the two.
     */
    private String landmarkId;
    private String landmarkName;
    private String registerAddress;
    /**
     * Kept as text, so parse before comparing: as strings "9" sorts after "10" because '9' is
     * greater than '1'.
     */
    private String perCapita;
    private String visitAmount;

    /**
     * Distance is only stored here; nothing in this class computes it from mapX and mapY.
     */
    private String distance;

    /**
     * Coordinates are two strings; this class attaches no unit, range or validation to them.
     */
    private String mapX;
    private String mapY;

    private String businessHours;

    /**
     * Held apart from telephone, so the two numbers may differ.
     */
    private String orderTelephone;
    /**
     * The getter returns this stored list reference itself, so changes made through it show up in
     * this bean.
     */
    private List<ShopDetailPsBean> shopDetailPs;

    /**
     * Only a name is kept for pcarea, with no matching id field, unlike category and landmark.
     */
    private String pcareaName;

    /**
     * Stored as a String rather than a boolean; accepted values are not checked here.
     */
    private String isRecomment;
    private String complexName;
    /**
     * Free text; no set of allowed values is checked.
     */
    private String payType;

    public String getBusinessHours() {
        return businessHours;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getComplexName() {
        return complexName;
    }

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getIsRecomment() {
        return isRecomment;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public String getLandmarkName() {
        return landmarkName;
    }

    public String getMapX() {
        return mapX;
    }

    public String getMapY() {
        return mapY;
    }

    public String getName() {
        return name;
    }

    public String getOrderTelephone() {
        return orderTelephone;
    }

    public String getPayType() {
        return payType;
    }

    public String getPcareaName() {
        return pcareaName;
    }

    public String getPerCapita() {
        return perCapita;
    }

    public String getRegisterAddress() {
        return registerAddress;
    }

    public List<ShopDetailPsBean> getShopDetailPs() {
        return shopDetailPs;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getVisitAmount() {
        return visitAmount;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setComplexName(String complexName) {
        this.complexName = complexName;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsRecomment(String isRecomment) {
        this.isRecomment = isRecomment;
    }

    public void setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
    }

    public void setLandmarkName(String landmarkName) {
        this.landmarkName = landmarkName;
    }

    public void setMapX(String mapX) {
        this.mapX = mapX;
    }

    public void setMapY(String mapY) {
        this.mapY = mapY;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderTelephone(String orderTelephone) {
        this.orderTelephone = orderTelephone;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPcareaName(String pcareaName) {
        this.pcareaName = pcareaName;
    }

    public void setPerCapita(String perCapita) {
        this.perCapita = perCapita;
    }

    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    public void setShopDetailPs(List<ShopDetailPsBean> shopDetailPs) {
        this.shopDetailPs = shopDetailPs;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setVisitAmount(String visitAmount) {
        this.visitAmount = visitAmount;
    }

    /**
     * Builds one line with each string field quoted and shopDetailPs rendered through the list's
     * own toString; a null field prints as the text null, for example name='null'.
     */
    @Override
    public String toString() {
        return "MerchantBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", shopLogo='" + shopLogo + '\'' +
                ", info='" + info + '\'' +
                ", telephone='" + telephone + '\'' +
                ", landmarkId='" + landmarkId + '\'' +
                ", landmarkName='" + landmarkName + '\'' +
                ", registerAddress='" + registerAddress + '\'' +
                ", perCapita='" + perCapita + '\'' +
                ", visitAmount='" + visitAmount + '\'' +
                ", distance='" + distance + '\'' +
                ", mapX='" + mapX + '\'' +
                ", mapY='" + mapY + '\'' +
                ", businessHours='" + businessHours + '\'' +
                ", orderTelephone='" + orderTelephone + '\'' +
                ", shopDetailPs=" + shopDetailPs +
                ", pcareaName='" + pcareaName + '\'' +
                ", isRecomment='" + isRecomment + '\'' +
                ", complexName='" + complexName + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }
}
