/*
 * Field-less marker class; receivers act only on its concrete type.
 */
package com.c3.jbz.eventbus;

public class GoUcentertEvent {
    public GoUcentertEvent() {
    }
}
