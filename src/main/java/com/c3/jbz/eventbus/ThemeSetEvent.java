/*
 * Field-less event; CoustomServiceFragment recolours its header from the saved mainColor on
 * receipt.
 */
package com.c3.jbz.eventbus;

public class ThemeSetEvent {
    public ThemeSetEvent() {
    }
}
