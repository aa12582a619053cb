/*
 * Serializable bundle of one merchant, a list of further merchants and a list of items; fields are
 * typed as List rather than ArrayList, so any List implementation can be set.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;
import java.util.List;

public class MerchantDetailBean implements Serializable {

    private List<RecommendsGoodEntity> goodsList;

    private MerchantBean merchant;

    /**
     * Same element type as merchant; nothing keeps the main merchant out of this list.
     */
    private List<MerchantBean> merchantList;

    public List<RecommendsGoodEntity> getGoodsList() {
        return goodsList;
    }

    public MerchantBean getMerchant() {
        return merchant;
    }

    public List<MerchantBean> getMerchantList() {
        return merchantList;
    }

    public void setGoodsList(List<RecommendsGoodEntity> goodsList) {
        this.goodsList = goodsList;
    }

    public void setMerchant(MerchantBean merchant) {
        this.merchant = merchant;
    }

    public void setMerchantList(List<MerchantBean> merchantList) {
        this.merchantList = merchantList;
    }
}
