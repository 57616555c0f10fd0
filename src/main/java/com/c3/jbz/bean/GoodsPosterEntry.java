/*
 * Mutable form of GoodsPosterBean, with a setter for each of the seven inherited fields,
 * describing one poster page.
 */
package com.c3.jbz.bean;

/**
 * 商品海报的一页：一张海报图及商品信息
 */
public class GoodsPosterEntry extends GoodsPosterBean {
    /**
     * Setters assign directly without checks, so any field can be set to null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public void setMinimumPrice(String minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public void setHighestPrice(String highestPrice) {
        this.highestPrice = highestPrice;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setGoodsPosterUrl(String goodsPosterUrl) {
        this.goodsPosterUrl = goodsPosterUrl;
    }
}
