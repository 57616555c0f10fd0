/*
 * Moves an activity's content under itself and lets ViewDragHelper drag it right from the left
 * edge. During a drag the callback records the left offset and the fraction of width; on release
 * the content settles fully out or back to 0, and reaching full width finishes the activity with
 * no exit animation. attachToActivity must run before any touch or scrollToFinishActivity, since
 * both use mContentView and mActivity.
 */
package com.c3.jbz.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住 Activity 内容的布局：从左边缘向右拖动超过阈值时关闭 Activity
 */
public class SwipeBackLayout extends FrameLayout {

    /** 拖动超过内容宽度的这个比例，松手后关闭 */
    private static final float SCROLL_THRESHOLD = 0.3f;

    /**
     * Handles edge detection, touch interception and settling; created once with the drag
     * callback.
     */
    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    /**
     * Current left offset of the content, reapplied after each layout pass.
     */
    private int mContentLeft;
    /**
     * left divided by content width: 0 when closed, 1 when fully out.
     */
    private float mScrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** 把内容滑出屏幕并关闭 Activity */
    public void scrollToFinishActivity() {
        // Settling runs frame by frame through computeScroll; on reaching full width
        // onViewPositionChanged sees 1 and finishes the activity.
        mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth(), 0);
        invalidate();
    }

    /** 把 decor view 的内容移到本布局里 */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        // Reads the theme's windowBackground resource id, 0 if the theme sets none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the whole window content, including any title or action
        // bar.
        View decorChild = decor.getChildAt(0);
        // 窗口背景已设为透明，由内容自己画原来的背景
        decorChild.setBackgroundResource(background);
        // The child must leave the decor before being added here, as a view can have only one
        // parent.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        // Putting this layout back into the decor completes the swap.
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the gesture off, touches pass straight to the content.
        return mEnable && mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 拖动中重新布局时保持内容的位置
        if (mContentView != null) {
            // super.onLayout puts the content back at 0, so the saved offset is reapplied;
            // mid-drag at 200 px the content stays at 200.
            mContentView.offsetLeftAndRight(mContentLeft);
        }
    }

    @Override
    public void computeScroll() {
        // True while a settle is running; each frame schedules the next until it ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a drag that starts at the left edge on the content view is captured.
            return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Made translucent when the drag begins so the activity below shows through.
            Utils.convertActivityToTranslucent(mActivity);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper start a horizontal drag even when the touch lands
            // on clickable children of the content.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its width; with width 1080, left -30 gives 0 and
            // left 1200 gives 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            mScrollPercent = (float) left / changedView.getWidth();
            invalidate();
            // The isFinishing check makes finish run once even if more position updates arrive at
            // full width.
            if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling or a drag past 30% of the width finishes; with width 1080, a
            // drop at 400 (0.37) with no fling settles at 1080, while a drop at 200 (0.19) returns
            // to 0.
            int left = xvel > 0 || mScrollPercent > SCROLL_THRESHOLD ? releasedChild.getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
