/*
 * Methods an activity exposes so callers can reach its swipe-back layout and enable, disable or
 * trigger the gesture.
 */
package com.c3.jbz.view.swipeback.app;

import com.c3.jbz.view.swipeback.SwipeBackLayout;

/**
 * 支持滑动返回的 Activity 需要实现的方法
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /** 滑出当前页面并关闭 */
    void scrollToFinishActivity();
}
