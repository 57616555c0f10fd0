/*
 * Stand-in for the qbw RefreshLoadMoreLayout library, which no registry serves here: only the
 * members this app calls, written from its callers.
 */
package com.qbw.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 包裹一个可滚动的子 View：在顶部下拉超过阈值后松手开始刷新，回调 {@link CallBack#onRefresh()}，
 * {@link #stopRefresh()} 结束刷新。加载更多没有实现：所有调用方都用 setCanLoadMore(false) 关闭它。
 */
public class RefreshLoadMoreLayout extends FrameLayout {

    /** 上次刷新时间，key 为 showLastRefreshTime 传入的类名，同类界面共用 */
    private static final Map<String, Long> LAST_REFRESH_TIMES = new HashMap<>();

    private final TextView header;
    private final int threshold;
    private final int touchSlop;
    private Config config;
    private boolean canRefresh = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 头部在内容之后被盖住，内容下移时露出
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
    }

    public void init(Config config) {
        this.config = config;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
    }

    /** 结束刷新，内容回到原位 */
    public void stopRefresh() {
        refreshing = false;
        if (config.lastRefreshTimeKey != null) {
            LAST_REFRESH_TIMES.put(config.lastRefreshTimeKey, System.currentTimeMillis());
        }
        getContent().animate().translationY(0).setDuration(200).start();
    }

    private View getContent() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - downY);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子 View 不消费时由自己接着处理后续事件
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(dy)) {
                    float offset = Math.min(Math.max(dy, 0) / 2, threshold * 2);
                    getContent().setTranslationY(offset);
                    header.setText(offset >= threshold ? "释放立即刷新" : "下拉刷新" + lastRefreshText());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getContent().getTranslationY() >= threshold) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        getContent().animate().translationY(threshold).setDuration(200).start();
                        config.callBack.onRefresh();
                    } else {
                        getContent().animate().translationY(0).setDuration(200).start();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** 顶部允许刷新且内容不能再向上滚时，下拉超过 touchSlop 开始拖动 */
    private boolean startDrag(float dy) {
        if (!dragging && canRefresh && !refreshing && dy > touchSlop
                && !getContent().canScrollVertically(-1)) {
            dragging = true;
        }
        return dragging;
    }

    private String lastRefreshText() {
        Long time = config.lastRefreshTimeKey == null ? null : LAST_REFRESH_TIMES.get(config.lastRefreshTimeKey);
        if (time == null) {
            return "";
        }
        return "\n上次刷新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static class Config {
        private final CallBack callBack;
        private String lastRefreshTimeKey;

        public Config(CallBack callBack) {
            this.callBack = callBack;
        }

        /** 显示上次刷新时间，同类刷新界面的 key 相同 */
        public Config showLastRefreshTime(Class<?> key) {
            lastRefreshTimeKey = key.getName();
            return this;
        }

        /** 到底后上拉自动加载更多（未实现，见类注释） */
        public Config autoLoadMore() {
            return this;
        }
    }

    public interface CallBack {
        void onRefresh();

        void onLoadMore();
    }
}
