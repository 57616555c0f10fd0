/*
 * Keeps one process-wide stack of Activities that callers register with addActivity; AppExit
 * finishes every recorded Activity that is not already finishing and then empties the stack.
 * Nothing here removes a single Activity, so each stays referenced until AppExit.
 */
package com.c3.jbz.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用 Activity 管理：记录打开的 Activity，退出时统一关闭。
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /** 添加 Activity 到堆栈 */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 退出应用：结束所有记录的 Activity */
    public void AppExit(Context context) {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
