package com.c3.jbz.bean;

/**
 * 商品海报的一页：一张海报图及商品信息
 */
public class GoodsPosterEntry {
    private String title;
    private String price;
    private String originPrice;
    private String minimumPrice;
    private String highestPrice;
    private String qrCodeUrl;
    private String goodsPosterUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(String minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public void setHighestPrice(String highestPrice) {
        this.highestPrice = highestPrice;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getGoodsPosterUrl() {
        return goodsPosterUrl;
    }

    public void setGoodsPosterUrl(String goodsPosterUrl) {
        this.goodsPosterUrl = goodsPosterUrl;
    }
}
