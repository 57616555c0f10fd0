/*
 * Carries no fields, so receivers distinguish it only by its class.
 */
package com.c3.jbz.eventbus;

/**
 * 登出消息
 */

public class LoginOutEvent {
    public LoginOutEvent() {
    }
}
