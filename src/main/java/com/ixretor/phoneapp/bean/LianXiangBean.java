/*
 * Holds the merchant name of one search suggestion, which stays null until setMerchantName is
 * called.
 */
package com.ixretor.phoneapp.bean;

/**
 * One search suggestion.
 */
public class LianXiangBean {

    private String merchantName;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
