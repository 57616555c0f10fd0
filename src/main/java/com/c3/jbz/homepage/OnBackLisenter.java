/*
 * Callback contract with a single no-argument method, onBackClick, returning nothing.
 */
package com.c3.jbz.homepage;

public interface OnBackLisenter {

    void onBackClick();

}
