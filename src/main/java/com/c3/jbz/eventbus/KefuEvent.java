/*
 * Holds no data, so receivers can only tell it apart by type.
 */
package com.c3.jbz.eventbus;

public class KefuEvent {
    public KefuEvent() {
    }
}
