/*
 * Empty marker class; receivers learn nothing beyond its type.
 */
package com.c3.jbz.eventbus;

public class ReloadEvent {
    public ReloadEvent() {
    }
}
