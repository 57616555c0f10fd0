/*
 * Stand-in for the MZBannerView library, which no registry serves here: only the members this
 * app calls, written from its callers.
 */
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 一页的视图：createView 创建页面，onBind 绑定该页数据。
 */
public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
