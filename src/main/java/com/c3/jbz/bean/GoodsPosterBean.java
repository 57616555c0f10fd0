/*
 * Read-only goods poster data received from the H5 page; the fields are protected so that
 * GoodsPosterEntry can add setters.
 */
package com.c3.jbz.bean;

/**
 * H5 传来的商品海报数据；价格为字符串，goodsPosterUrl 为图片地址的 JSON 数组
 */
public class GoodsPosterBean {
    protected String title;
    /**
     * Prices are kept as the strings that were sent, so comparing or summing them needs parsing
     * first.
     */
    protected String price;
    protected String originPrice;
    protected String minimumPrice;
    protected String highestPrice;
    protected String qrCodeUrl;
    protected String goodsPosterUrl;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getMinimumPrice() {
        return minimumPrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getGoodsPosterUrl() {
        return goodsPosterUrl;
    }
}
