package com.c3.jbz.bean;

/**
 * 二维码海报配置应答
 */
public class QrcodePosterBean extends BaseBean {
}
