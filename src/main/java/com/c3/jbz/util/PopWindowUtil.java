/*
 * Builds a focusable confirm popup from the pop_common layout and wires its two text buttons to a
 * caller's listener. backgroundAlpha dims or restores the activity window: the caller shows the
 * popup and dims the background itself, and dismissing the popup resets alpha to 1.
 */
package com.c3.jbz.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.c3.jbz.R;

/**
 * 通用确认弹窗：标题 + 确认/取消两个按钮
 */
public class PopWindowUtil {

    /**
     * Neither click handler dismisses the popup, so an implementation must call dismiss itself;
     * the listener passed in must not be null, since clicks call it without a check.
     */
    public interface ButtonsListener {
        void ok();

        void cancel();
    }

    public static PopupWindow getCommonPop(final Activity activity, String title, String okText, String cancelText,
                                           final ButtonsListener listener) {
        // Inflated with a null parent, so the layout root's own size params are dropped and the
        // popup sizes itself by WRAP_CONTENT below.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_common, null);
        ((TextView) view.findViewById(R.id.pop_title)).setText(title);
        TextView tvOk = view.findViewById(R.id.pop_ok);
        TextView tvCancel = view.findViewById(R.id.pop_cancel);
        tvOk.setText(okText);
        tvCancel.setText(cancelText);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ok();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
            }
        });
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is shown.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets outside touches dismiss the popup on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // 调用方显示时把背景调暗，关闭时在这里恢复
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
        return popupWindow;
    }

    /** 设置窗口背景透明度 */
    public static void backgroundAlpha(Activity activity, float alpha) {
        // alpha runs from 0 (transparent) to 1 (opaque); for example 0.5f shows the whole activity
        // window at half strength.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
