/*
 * Aggregate of data about one item: the item itself, a list of further items, its comments and
 * three separate picture lists. It does not implement Serializable, and every field stays null
 * until its setter is called.
 */
package com.ixretor.phoneapp.bean;

import java.util.ArrayList;

public class GoodDetailBean {

    /**
     * One ComPingBean per comment, each possibly carrying a reply.
     */
    private ArrayList<ComPingBean> comList;

    private RecommendsGoodEntity goods;

    /**
     * Same element type as goods; nothing keeps the main item out of this list.
     */
    private ArrayList<RecommendsGoodEntity> goodsList;

    /**
     * The three picture lists share the BannersEntity type and are kept apart, so callers choose a
     * list by role: cover, detail or long.
     */
    private ArrayList<BannersEntity> picCoverlist;

    private ArrayList<BannersEntity> picDetaillist;

    private ArrayList<BannersEntity> picLonglist;

    public ArrayList<ComPingBean> getComList() {
        return comList;
    }

    public RecommendsGoodEntity getGoods() {
        return goods;
    }

    public ArrayList<RecommendsGoodEntity> getGoodsList() {
        return goodsList;
    }

    public ArrayList<BannersEntity> getPicCoverlist() {
        return picCoverlist;
    }

    public ArrayList<BannersEntity> getPicDetaillist() {
        return picDetaillist;
    }

    public ArrayList<BannersEntity> getPicLonglist() {
        return picLonglist;
    }

    public void setComList(ArrayList<ComPingBean> comList) {
        this.comList = comList;
    }

    public void setGoods(RecommendsGoodEntity goods) {
        this.goods = goods;
    }

    public void setGoodsList(ArrayList<RecommendsGoodEntity> goodsList) {
        this.goodsList = goodsList;
    }

    public void setPicCoverlist(ArrayList<BannersEntity> picCoverlist) {
        this.picCoverlist = picCoverlist;
    }

    public void setPicDetaillist(ArrayList<BannersEntity> picDetaillist) {
        this.picDetaillist = picDetaillist;
    }

    public void setPicLonglist(ArrayList<BannersEntity> picLonglist) {
        this.picLonglist = picLonglist;
    }

}
