/*
 * Marker class with no fields, so its type alone carries the meaning.
 */
package com.c3.jbz.eventbus;

public class GoHomeEvent {
    public GoHomeEvent() {
    }
}
