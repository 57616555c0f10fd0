/*
 * Marker class without fields; only its type conveys anything to receivers.
 */
package com.c3.jbz.eventbus;

public class LoginEvent {
    public LoginEvent() {
    }
}
