/*
 * Stand-in for the MZBannerView library, which no registry serves here: only the members this
 * app calls, written from its callers.
 */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.List;

/**
 * 轮播图：一个 ViewPager，每页由 MZHolderCreator 创建的 holder 生成并绑定数据。页码指示点没有实现：
 * 所有调用方都用 setIndicatorVisible(false) 关闭它。
 */
public class MZBannerView<T> extends FrameLayout {

    private final ViewPager viewPager;

    /**
     * The stub reads none of its own attributes from attrs, unlike the library, which takes its
     * banner settings from them.
     */
    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 设置数据，每页用 creator 新建一个 holder 创建并绑定 */
    public void setPages(final List<T> datas, final MZHolderCreator<? extends MZViewHolder<T>> creator) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MZViewHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, datas.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * The body is empty because no indicator exists here, whereas the library shows or hides its
     * page indicator.
     */
    public void setIndicatorVisible(boolean visible) {
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
