/*
 * Holds one SwipeBackLayout per activity: it is created in onActivityCreate and attached to the
 * window in onPostCreate, once setContentView has filled the decor.
 */
package com.c3.jbz.view.swipeback.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.c3.jbz.view.swipeback.SwipeBackLayout;

/**
 * 给 Activity 装上 SwipeBackLayout：onCreate 前调用 onActivityCreate，onPostCreate 中调用 onPostCreate
 */
public class SwipeBackActivityHelper {

    private final Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onActivityCreate() {
        // 窗口背景透明，滑动时才能露出下面的页面；原背景由 SwipeBackLayout 交给内容绘制
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSwipeBackLayout = new SwipeBackLayout(mActivity);
    }

    /**
     * Calling this before onActivityCreate throws, as the layout is still null.
     */
    public void onPostCreate() {
        mSwipeBackLayout.attachToActivity(mActivity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
