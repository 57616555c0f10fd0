/*
 * FrameLayout that owns a centered ProgressBar, hidden at first, and shows or hides it over the
 * children inflated into it.
 */
package com.c3.jbz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包裹内容的布局，加载数据时在内容上方显示一个加载圈
 */
public class LoadDataLayout extends FrameLayout {

    private final ProgressBar progressBar;

    /**
     * Only the inflation constructor exists, so this view must come from XML; the progress bar
     * joins the children later, in onFinishInflate.
     */
    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 最后添加，保证加载圈盖在布局里的内容上面
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** 显示加载中 */
    public void setLoadingData() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /** 隐藏加载中 */
    public void hideLoadData() {
        progressBar.setVisibility(View.GONE);
    }
}
