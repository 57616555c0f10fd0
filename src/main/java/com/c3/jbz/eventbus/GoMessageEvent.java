/*
 * Has no fields or state; receivers react only to the event type.
 */
package com.c3.jbz.eventbus;

/**
 * 消息中心
 */

public class GoMessageEvent {
    public GoMessageEvent() {
    }
}
