/*
 * The game's order, carried to the pay page as a Serializable Intent extra, so every field must
 * stay serializable. The game fills it through setters, and getAmount reads the price in cents.
 */
package com.baidu.platformsdk;

import java.io.Serializable;

/**
 * The game's order that the pay page pays.
 */
public class PayOrderInfo implements Serializable {
    public String isPurchaseBaiduGoods = "false";

    private String cooperatorOrderSerial;
    private String productName;
    /**
     * Kept in whole cents, so an amount of 12.50 is set as 1250.
     */
    private long totalPriceCent;
    private int ratio;
    private String extInfo;
    private String cpUid;

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    /**
     * The order's amount in cents.
     */
    public long getAmount() {
        return totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }
}
