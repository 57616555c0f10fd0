/*
 * Shows a short Toast with the given text; call it on the main thread.
 */
package com.c3.jbz.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示工具
 */
public class AbViewUtil {

    /** 短时间显示 Toast */
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
