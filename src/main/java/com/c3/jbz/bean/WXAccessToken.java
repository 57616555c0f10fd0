/*
 * WeChat OAuth token response; the field names match the JSON keys, underscores included, and
 * errmsg is the only failure field kept.
 */
package com.c3.jbz.bean;

/**
 * 微信授权凭证（sns/oauth2/access_token）；失败时只有 errmsg（及 errcode）
 */
public class WXAccessToken {
    private String access_token;
    private String openid;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
