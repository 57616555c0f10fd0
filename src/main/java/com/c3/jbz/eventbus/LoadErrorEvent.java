package com.c3.jbz.eventbus;

/**
 * CoustomServiceFragment copies this flag into its own loadError state when it receives the event.
 */
public class LoadErrorEvent {


    /**
     * 是否加载错误
     */
    private boolean isError;

    public boolean isError() {
        return isError;
    }

    /**
     * @param isError :whether load error
     */
    public LoadErrorEvent(boolean isError) {
        this.isError = isError;
    }
}
