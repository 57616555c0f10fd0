/*
 * Empty marker class; only its type tells receivers what happened.
 */
package com.c3.jbz.eventbus;

public class GoServiceEvent {
    public GoServiceEvent() {
    }
}
