/*
 * Poster composition response whose body is read as an image address.
 */
package com.c3.jbz.bean;

/**
 * 海报合成应答，body 为合成后的图片地址
 */
public class GenerateBean extends BaseBean {
    private String body;

    public String getBody() {
        return body;
    }
}
