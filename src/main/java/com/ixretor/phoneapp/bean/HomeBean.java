/*
 * Serializable container for four lists: banners, categories, landmarks and recommended items,
 * each with a plain getter and setter. Fields start null and stay null until set, so a consumer
 * must handle a missing list.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeBean implements Serializable {

    private ArrayList<BannersEntity> banners;

    private ArrayList<CategoryEntity> category;

    private ArrayList<LandmarksEntity> landmarks;
    /**
     * Recommended entries use RecommendsGoodEntity, the item type also used by GoodDetailBean and
     * MerchantDetailBean.
     */
    private ArrayList<RecommendsGoodEntity> recommends;

    public ArrayList<BannersEntity> getBanners() {
        return banners;
    }

    public ArrayList<CategoryEntity> getCategory() {
        return category;
    }

    public ArrayList<LandmarksEntity> getLandmarks() {
        return landmarks;
    }

    public ArrayList<RecommendsGoodEntity> getRecommends() {
        return recommends;
    }

    public void setBanners(ArrayList<BannersEntity> banners) {
        this.banners = banners;
    }

    public void setCategory(ArrayList<CategoryEntity> category) {
        this.category = category;
    }

    public void setLandmarks(ArrayList<LandmarksEntity> landmarks) {
        this.landmarks = landmarks;
    }

    public void setRecommends(ArrayList<RecommendsGoodEntity> recommends) {
        this.recommends = recommends;
    }
}
