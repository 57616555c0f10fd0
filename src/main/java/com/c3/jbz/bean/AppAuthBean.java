/*
 * Response to the WeChat authorisation login: the token and agent id, or the jbzAuthCode and
 * needZmr flag that the binding screen needs.
 */
package com.c3.jbz.bean;

/**
 * 微信授权登录应答；code 560000 表示微信用户尚未绑定手机，需带 jbzAuthCode 去绑定
 */
public class AppAuthBean extends BaseBean {
    private String token;
    private String agentId;
    private String jbzAuthCode;
    /**
     * A Boolean object, so it is null when the response omits it and must be checked before
     * unboxing.
     */
    private Boolean needZmr;//是否需要填写推荐人
    private String errorMessage;

    public String getToken() {
        return token;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getJbzAuthCode() {
        return jbzAuthCode;
    }

    public Boolean getNeedZmr() {
        return needZmr;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
