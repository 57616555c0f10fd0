package com.c3.jbz.bean;

/**
 * 首次登录（保留推荐人）应答
 */
public class RemainZmrAuthBean extends BaseBean {
}
