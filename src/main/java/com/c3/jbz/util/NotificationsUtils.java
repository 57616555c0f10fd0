/*
 * Asks the support library's notification manager whether the user has left this app's
 * notifications switched on.
 */
package com.c3.jbz.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知权限检查
 */
public class NotificationsUtils {

    /** 应用的通知是否打开 */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
