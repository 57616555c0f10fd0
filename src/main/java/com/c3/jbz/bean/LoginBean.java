/*
 * Login response that adds the token and agent id to the common fields.
 */
package com.c3.jbz.bean;

/**
 * 登录应答
 */
public class LoginBean extends BaseBean {
    private String token;
    private String agentId;

    public String getToken() {
        return token;
    }

    public String getAgentId() {
        return agentId;
    }
}
