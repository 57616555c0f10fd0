/*
 * Holds only the error code string from the extMsg that a mini program sends back.
 */
package com.c3.jbz.bean;

/**
 * 小程序返回App时带回的 extMsg，errCode "0000" 表示成功
 */
public class ExtMsgBean {
    private String errCode;

    public String getErrCode() {
        return errCode;
    }
}
