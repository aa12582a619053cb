/*
 * Serializable description of one item that also carries merchant and location details such as
 * address, coordinates and distance. Two fields hold a picture reference, pic and picCover, and
 * their getters fill each other in: getPic falls back to picCover and getPicUrl falls back to pic,
 * writing the borrowed value into the null field. The other fields are plain strings with direct
 * accessors, and toString renders them all.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

public class RecommendsGoodEntity implements Serializable {


    private String  id;
    private String  goodsNo;
    private String  brief;
    /**
     * Read through getPicUrl and written through setPicUrl; no accessor uses the name picCover.
     */
    private String  picCover;//商品缩略图URL
    /**
     * Count kept as text; parse before any arithmetic or numeric comparison.
     */
    private String visitAmount;
    private String landmarkName;
    private String name;
    private String priceUnit;
    /**
     * Second picture reference; see getPic and getPicUrl for how it and picCover fall back to each
     * other.
     */
    private String pic;

    /**
     * Price kept as a string, so any rounding or currency handling happens in the caller.
     */
    private String  originalPrice;
    private String  merchantId;
    private String  merchantName;
    private String  categoryId;
    private String  info;

    /**
     * Spelled percapita here but perCapita in MerchantBean, so name-based mapping treats them as
     * different keys.
     */
    private String percapita;

    private String telephone;

    private String  registerAddress;

    /**
     * Coordinates as strings with no unit or range check; distance is stored separately and never
     * derived from them here.
     */
    private String mapX;
    private String mapY;

    private String distance;

    /**
     * Free-form marker string; no allowed values are checked here.
     */
    private String flag;


    public String getBrief() {
        return brief;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDistance() {
        return distance;
    }

    public String getFlag() {
        return flag;
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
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

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getName() {
        return name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPercapita() {
        return percapita;
    }

    /**
     * Lazy fallback: when pic is null it copies picCover into pic first, so pic then stays set
     * even if picCover later changes. Example: pic null and picCover "a.jpg" returns "a.jpg" and
     * leaves pic as "a.jpg"; both null returns null and changes nothing.
     */
    public String getPic() {
        if (pic == null) {
            pic = picCover;
        }
        return pic;
    }

    /**
     * Mirror of getPic: a null picCover is replaced by pic and kept. An empty string is not null,
     * so an empty picCover is returned as is without falling back.
     */
    public String getPicUrl() {
        if (picCover == null) {
            picCover = pic;
        }
        return picCover;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getRegisterAddress() {
        return registerAddress;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getVisitAmount() {
        return visitAmount;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPercapita(String percapita) {
        this.percapita = percapita;
    }

    /**
     * Setting pic to null does not stick if picCover is set, since the next getPic copies picCover
     * back in.
     */
    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Writes picCover, the field behind getPicUrl; the parameter is named after that field rather
     * than the method.
     */
    public void setPicUrl(String picCover) {
        this.picCover = picCover;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setVisitAmount(String visitAmount) {
        this.visitAmount = visitAmount;
    }

    /**
     * Prints picCover and pic as currently stored, without the getter fallbacks, so a picture held
     * in only one field shows the other as null.
     */
    @Override
    public String toString() {
        return "RecommendsGoodEntity{" +
                "id='" + id + '\'' +
                ", goodsNo='" + goodsNo + '\'' +
                ", brief='" + brief + '\'' +
                ", picCover='" + picCover + '\'' +
                ", visitAmount='" + visitAmount + '\'' +
                ", landmarkName='" + landmarkName + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", priceUnit='" + priceUnit + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", info='" + info + '\'' +
                ", percapita='" + percapita + '\'' +
                ", telephone='" + telephone + '\'' +
                ", registerAddress='" + registerAddress + '\'' +
                ", mapX='" + mapX + '\'' +
                ", mapY='" + mapY + '\'' +
                ", distance='" + distance + '\'' +
                ", flag='" + flag + '\'' +
                '}';
    }
}
