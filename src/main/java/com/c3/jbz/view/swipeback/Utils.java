/*
 * Turns an activity window translucent so the activity beneath shows during a swipe: on Android 11
 * and later through the public setTranslucent, earlier by reflection on Activity's hidden
 * convertToTranslucent, choosing the one- or two-argument form by version. Any exception or error
 * is logged and otherwise ignored.
 */
package com.c3.jbz.view.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 滑动返回用到的窗口工具
 */
public class Utils {

    /**
     * 把 Activity 窗口转为半透明，滑动时能看到下面的页面；失败时忽略。
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.setTranslucent(true);
                return;
            }
            Class<?> listenerClass = null;
            // The nested listener type is found by name because it is needed to look up the method
            // signature; the last match wins.
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = clazz;
                }
            }
            Method method;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
                method.setAccessible(true);
                // Both arguments are null: no conversion listener and no options.
                method.invoke(activity, null, null);
            } else {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass);
                method.setAccessible(true);
                // Wrapped in an Object array so the single null goes in as one argument, not as a
                // null varargs array.
                method.invoke(activity, new Object[]{null});
            }
        } catch (Throwable t) {
            Log.w("SwipeBack", "convertToTranslucent failed: " + t);
        }
    }
}
