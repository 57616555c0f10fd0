/*
 * Marker class with no data; the class type is the whole signal.
 */
package com.c3.jbz.eventbus;

public class GoShopCartEvent {
    public GoShopCartEvent() {
    }
}
