/*
 * Common response fields that the other beans extend: a success flag, a numeric code and a
 * message.
 */
package com.c3.jbz.bean;

/**
 * 接口通用应答：是否成功、状态码、提示信息
 */
public class BaseBean {
    private boolean success;
    private int code;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
