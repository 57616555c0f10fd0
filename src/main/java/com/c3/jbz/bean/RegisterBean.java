package com.c3.jbz.bean;

/**
 * 注册应答
 */
public class RegisterBean extends BaseBean {
}
