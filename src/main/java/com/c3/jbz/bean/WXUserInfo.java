/*
 * WeChat user profile with open id, union id, nickname and avatar address; it implements
 * Serializable so it can be put into an Intent or Bundle.
 */
package com.c3.jbz.bean;

import java.io.Serializable;

/**
 * 微信用户信息（sns/userinfo）
 */
public class WXUserInfo implements Serializable {
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
