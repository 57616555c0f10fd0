/*
 * Stand-in for the blankj AndroidUtilCode library, which no registry serves here: only the
 * members this app calls, written from its callers.
 */
package com.blankj.utilcode.util;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** 最上层（最近创建或恢复）的 Activity，没有时为 null */
    public static Activity getTopActivity() {
        return Utils.getTopActivity();
    }
}
